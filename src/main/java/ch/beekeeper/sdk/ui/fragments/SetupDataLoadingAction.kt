package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.core.utils.extensions.onTrue

import org.jdeferred.Promise

/** Loads the conversation directly when opened at a given message, otherwise only when its data needs an update. */
internal class SetupDataLoadingAction(val fragment: ConversationFragment) : (Int) -> Promise<*, *, *> {

    /**
     * attempt is passed only to loadConversation; the update check does not use it.
     */
    override fun invoke(attempt: Int) =
        if (fragment.initialMessageId != null) fragment.loadConversation(attempt)
        else {
            // The retry keeps attempt so the deferred load uses the same count.
            fragment.conversationController.shouldUpdate(fragment.conversationData).onTrue(SetupDataLoadingRetry(this, attempt))
        }

}
