package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.core.utils.extensions.onTrue

import org.jdeferred.Promise

/** Loads the profile only when its data is older than the allowed maximum age. */
internal class SetupProfileLoadingCheck(val fragment: ConversationFragment) : (Int) -> Promise<Unit, Unit, Unit> {

    /**
     * attempt is ignored; only the data's age against PROFILE_MAX_AGE decides.
     */
    override fun invoke(attempt: Int) =
        fragment.profileController.shouldUpdate(fragment.profileData, ConversationFragment.PROFILE_MAX_AGE).onTrue(SetupProfileLoadingAction(this))

}
