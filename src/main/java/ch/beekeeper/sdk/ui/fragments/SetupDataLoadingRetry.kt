/*
 * Loads the conversation using the attempt number captured when this retry was created.
 */
package ch.beekeeper.sdk.ui.fragments

import org.jdeferred.Promise

internal class SetupDataLoadingRetry(val outer: SetupDataLoadingAction, val attempt: Int) : () -> Promise<Unit, Unit, Unit> {

    override fun invoke() = outer.fragment.loadConversation(attempt)

}
