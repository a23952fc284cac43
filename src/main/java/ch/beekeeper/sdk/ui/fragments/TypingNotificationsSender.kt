/*
 * Forwards a typing state update for a uuid to the fragment's connection; does nothing while that
 * connection is null.
 */
package ch.beekeeper.sdk.ui.fragments

internal class TypingNotificationsSender(val outer: TypingNotificationsManagerProvider) : (String, Any) -> Unit {

    override fun invoke(uuid: String, data: Any) {
        outer.fragment.typingNotificationsConnection?.sendStateUpdate(uuid, data)
    }

}
