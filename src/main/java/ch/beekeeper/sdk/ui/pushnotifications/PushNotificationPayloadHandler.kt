/*
 * Routes incoming push data and notification counts to the shown notifications, the launcher badge
 * and the Realm database. handlePushNotification treats a clear-realm URI as a command to wipe the
 * database, drops entries without a message, and passes the rest to PushNotificationHandler.
 * handleNotificationCounts sets the badge to the sum of both counts and removes shown
 * notifications of any category whose count is zero. It then stores both counts on the status
 * record in one transaction.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.ClearRealmTransaction
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager
import javax.inject.Inject

class PushNotificationPayloadHandler(context: Context) {

    @Inject
    lateinit var pushNotificationHandler: PushNotificationHandler

    @Inject
    lateinit var preferences: UserPreferences

    @Inject
    lateinit var launcherNotificationBadgeManager: LauncherNotificationBadgeManager

    @Inject
    lateinit var realmTransactionHandler: RealmTransactionHandler

    /**
     * Dependencies are injected here, so every lateinit field is set before any method runs.
     */
    init {
        injectDependencies(context)
    }

    fun handlePushNotification(notification: PushNotificationDTO) {
        try {
            val uri = notification.uri

            // This check comes before the message check, so a clear-realm notification wipes the
            // database even if it also carries a message, and it is never shown.
            if (uri != null && BeekeeperUrls.isClearRealmUri(uri)) {
                clearRealm()
                return
            }

            if (notification.message == null) {
                return
            }

            pushNotificationHandler.addNotification(notification)

        } catch (e: Throwable) {
            // Any failure while handling one notification is logged and swallowed, so it never
            // reaches the caller.
            Logging.exception(this::class.java.name, e)
        }
    }

    fun handleNotificationCounts(streamNotifications: Int, conversationNotifications: Int) {
        // For example, 3 stream and 0 conversation notifications set the badge to 3, keep stream
        // notifications and remove conversation ones.
        val notificationCount = streamNotifications + conversationNotifications
        launcherNotificationBadgeManager.updateBadge(notificationCount)
        clearNotificationsIfNecessary(streamNotifications, conversationNotifications)

        realmTransactionHandler.commit {
            // If no status record exists, the safe calls skip both writes and the counts are not
            // stored.
            val status = Repository.getStatus(it)
            status?.notifications = streamNotifications
            status?.unreadMessages = conversationNotifications
        }
    }

    private fun clearRealm() {
        realmTransactionHandler.commit(ClearRealmTransaction())
    }

    private fun clearNotificationsIfNecessary(streamNotifications: Int, conversationNotifications: Int) {
        try {
            if (streamNotifications == 0) {
                pushNotificationHandler.removeNotifications(PushNotificationCategory.STREAMS)
            }
            if (conversationNotifications == 0) {
                pushNotificationHandler.removeNotifications(PushNotificationCategory.CONVERSATIONS)
            }
        } catch (e: Throwable) {
            Logging.exception(this::class.java.name, e)
        }
    }
}
