package ch.beekeeper.sdk.ui.pushnotifications

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.extensions.context
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import javax.inject.Inject

class PushNotificationService: FirebaseMessagingService() {

    /**
     * Created lazily, on the first message, once the service has a context.
     */
    private val pushNotificationPayloadHandler by lazy { PushNotificationPayloadHandler(context) }

    @Inject
    lateinit var client: BeekeeperClient

    @Inject
    lateinit var preferences: UserPreferences

    @Inject
    lateinit var credentials: BeekeeperCredentials

    override fun onCreate() {
        super.onCreate()
        injectDependencies(context)
    }

    /**
     * A new token replaces the one the server knows, so pushes keep reaching this device.
     */
    override fun onNewToken(token: String) {
        PushTokenService.sendPushToken(context, token, client, preferences, credentials)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val rawPayload = remoteMessage.data
        // Counts are taken from the raw data even when the transformer returns null and no
        // notification is shown.
        handleNotificationCounts(rawPayload)
        PushNotificationPayloadTransformer.toGenericPayload(rawPayload)?.let { fixedPayload ->
            handlePushNotification(fixedPayload)
        }
    }

    private fun handleNotificationCounts(payload: Map<String, String>) {
        val unreadCounts = PushNotificationUnreadCounts(payload)
        // Counts are forwarded only when both the stream and conversation counts are present.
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
