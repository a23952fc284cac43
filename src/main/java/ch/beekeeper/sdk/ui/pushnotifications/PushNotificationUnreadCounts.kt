package ch.beekeeper.sdk.ui.pushnotifications

/**
 * The unread counts a push may carry along its payload. The keys are those of the status the
 * counts end up in: `notifications` for streams and `unread_messages` for conversations. A count
 * that is missing or not a number is null.
 */
class PushNotificationUnreadCounts(data: Map<String, String?>) {

    val streamNotificationCount: Int? = data[KEY_STREAM_NOTIFICATIONS]?.toIntOrNull()

    val conversationNotificationCount: Int? = data[KEY_CONVERSATION_NOTIFICATIONS]?.toIntOrNull()

    companion object {
        private const val KEY_STREAM_NOTIFICATIONS = "notifications"
        private const val KEY_CONVERSATION_NOTIFICATIONS = "unread_messages"
    }
}
