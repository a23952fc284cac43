/*
 * Builds a typing notifications manager for the current user that sends through the fragment, and
 * hands it to destroyer.own.
 */
package ch.beekeeper.sdk.ui.fragments

import ch.beekeeper.sdk.ui.utils.TypingNotificationsManager

internal class TypingNotificationsManagerProvider(val fragment: ConversationFragment) : () -> TypingNotificationsManager {

    override fun invoke() = fragment.destroyer.own(TypingNotificationsManager(fragment.currentUserData, TypingNotificationsSender(this)))

}
