/*
 * Receives Firebase Cloud Messaging data messages and passes them to
 * PushNotificationPayloadHandler. Each message is checked first for unread counts and then, if it
 * can be converted to the generic payload form, parsed and handled as a notification.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import ch.beekeeper.sdk.core.utils.extensions.context

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class PushNotificationService: FirebaseMessagingService() {

    /**
     * The handler is created lazily on first message, once the service has a context.
     */
    private val pushNotificationPayloadHandler by lazy { PushNotificationPayloadHandler(context) }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val rawPayload = remoteMessage.data
        // Counts are handled before the transform, so they are still processed when
        // toGenericPayload returns null.
        handleNotificationCounts(rawPayload)
        PushNotificationPayloadTransformer.toGenericPayload(rawPayload)?.let { fixedPayload ->
            handlePushNotification(fixedPayload)
        }
    }

    private fun handleNotificationCounts(payload: Map<String, String>) {
        val unreadCounts = PushNotificationUnreadCounts(payload)
        // Counts are forwarded only when both the stream count and the conversation count are
        // present.
        unreadCounts.streamNotificationCount?.let { streamCount ->
            unreadCounts.conversationNotificationCount?.let { conversationCount ->
                pushNotificationPayloadHandler.handleNotificationCounts(streamCount, conversationCount)
            }
        }
    }

    private fun handlePushNotification(payload: Map<String, String?>) {
        val pushNotification = PushNotificationPayloadParser.parse(payload)
        pushNotificationPayloadHandler.handlePushNotification(pushNotification)
    }
}
