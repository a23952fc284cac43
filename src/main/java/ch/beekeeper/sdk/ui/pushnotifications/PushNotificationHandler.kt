/*
 * Keeps stored push notifications in step with what the publisher shows. Each add or removal
 * changes PushNotificationStorage, then calls the publisher with the category's remaining
 * notifications for each affected notification id. Registered filters decide which notifications
 * are added, and registering a filter first removes stored notifications it rejects. Removal calls
 * made on the main thread run again on a background thread via doAsync, while addNotification runs
 * on the caller's thread. If a storage step throws, the error is logged and stored notifications
 * are cleared.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context

import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.logException

import com.google.android.gms.common.util.ThreadUtils

import javax.inject.Inject
import javax.inject.Singleton

import org.jetbrains.anko.doAsync

@Singleton
open class PushNotificationHandler {

    @Inject
    lateinit var context: Context

    @Inject
    lateinit var publisher: PushNotificationPublisher

    /**
     * Filters are kept in registration order. unregisterFilter removes a filter by equality, so it
     * must get the same function instance that was registered.
     */
    private val filters = mutableListOf<(PushNotificationDTO) -> Boolean>()

    open fun addNotification(pushNotification: PushNotificationDTO) {
        // A notification is only added when every registered filter accepts it
        if (filters.any { !it(pushNotification) }) {
            return
        }

        logDebug("Adding push notification (${pushNotification.category.key})")
        // use closes the storage after the block, also when the block throws.
        PushNotificationStorage(context).use { storage ->
            val storedNotifications = storage.getNotifications(pushNotification.category)

            // Set the computed notification id
            val notificationId = PushNotificationHelper.findNotificationId(pushNotification, storedNotifications)

            try {
                // The copy carries the computed id. With no category id and no stored notification
                // with the same uri, stored ids 2 and 5 give id 6, and an empty store gives 2.
                storage.addNotification(pushNotification.copy(notificationId = notificationId))
                // The list is read again after adding, so the publisher sees the new notification;
                // onlyAlertOnce is false here, unlike in both removal paths.
                updatePublisher(pushNotification.category, storage.getNotifications(pushNotification.category), notificationId, false)
            } catch (e: Exception) {
                logException(e)
                // Clears every category, not only the one being added to.
                storage.removeAllNotifications()
            }
        }
    }

    open fun removeNotifications(predicate: ((PushNotificationDTO) -> Boolean)? = null) {

        // Main-thread calls hand the work to a background thread and return at once, so the
        // removal may not be finished when this returns.
        if (ThreadUtils.isMainThread()) {
            doAsync {
                removeNotifications(predicate)
            }
            return
        }

        PushNotificationStorage(context).use { storage ->
            try {
                PushNotificationCategory.values().forEach { category ->
                    // Remove the push notifications
                    val notificationIds = storage.removeNotifications(category, predicate)

                    // Update the publisher
                    val notifications = storage.getNotifications(category)
                    // Each removed id is published again with the category's remaining
                    // notifications.
                    notificationIds.forEach { notificationId -> updatePublisher(category, notifications, notificationId, true) }
                }
            } catch (e: Exception) {
                logException(e)
                storage.removeAllNotifications()
            }
        }
    }

    open fun removeNotifications(category: PushNotificationCategory) {

        if (ThreadUtils.isMainThread()) {
            doAsync {
                removeNotifications(category)
            }
            return
        }

        logDebug("Removing push notifications (${category.key})")
        PushNotificationStorage(context).use { storage ->
            try {
                // Get the stored notification ids
                val notificationIds = storage.getNotifications(category).map { it.notificationId }.distinct()

                // Remove the push notifications
                storage.removeAllNotifications(category)

                // Update the publisher
                notificationIds.forEach { notificationId -> updatePublisher(category, emptyList(), notificationId, true) }
            } catch (e: Exception) {
                logException(e)
                // This failure path clears only this category.
                storage.removeAllNotifications(category)
            }
        }
    }

    // region Private methods

    private fun updatePublisher(category: PushNotificationCategory, notifications: List<PushNotificationDTO>, notificationId: Int, onlyAlertOnce: Boolean) {
        // Publisher errors, including throwables that are not Exceptions, are logged here and
        // never reach the callers' catch blocks that clear storage.
        try {
            publisher.publish(category, notifications, notificationId, onlyAlertOnce)
        } catch (throwable: Throwable) {
            Logging.exception(javaClass.name, throwable)
        }
    }

    // endregion

    fun registerFilter(filterPredicate: (PushNotificationDTO) -> Boolean) {
        // On the main thread this removal runs asynchronously, so it may finish after the filter
        // has been added.
        removeNotifications { !filterPredicate(it) }
        filters += filterPredicate
    }

    fun unregisterFilter(filterPredicate: (PushNotificationDTO) -> Boolean) {
        filters -= filterPredicate
    }
}
