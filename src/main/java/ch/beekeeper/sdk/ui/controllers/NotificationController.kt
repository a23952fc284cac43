/*
 * NotificationController serves the user's notifications as a list backed by the persisted Realm
 * and fills it from the server in pages. The first page replaces what is stored, and later pages
 * go back from the oldest stored creation date and are merged in. Marking notifications opened
 * updates the local rows first, then tells the server when needed.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Notification
import ch.beekeeper.sdk.core.model.NotificationType
import ch.beekeeper.sdk.core.utils.DateUtil
import ch.beekeeper.sdk.core.utils.ProcessedResult
import ch.beekeeper.sdk.core.utils.extensions.getOldestCreationDate
import ch.beekeeper.sdk.core.utils.extensions.noResult
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.Promise

class NotificationController(context: Context) : BaseController(context) {

    companion object {
        private const val INITIAL_NOTIFICATIONS_LIMIT = 15
        private const val NEXT_NOTIFICATIONS_LIMIT = 30
    }

    /**
     * Each read of this getter builds a new RealmResultsData over the persisted notifications
     * query and gives it its own first-page and next-page loaders.
     */
    val notifications: ListData<Notification>
        get() {
            return RealmResultsData(Repository.getNotifications(persistedRealm)).apply {
                // The first page is committed as a ReplaceTransaction against the same query the
                // list reads. The ProcessedResult is true when a full page came back: 15 fetched
                // gives true, 9 fetched gives false.
                initialUpdater = {
                    call(client.notifications.getNotifications(INITIAL_NOTIFICATIONS_LIMIT)).then(DonePipe { notifications: List<Notification> ->
                        realmTransactionHandler.commit(ReplaceTransaction(notifications, Repository::getNotifications))
                                .then(DoneFilter { ProcessedResult(notifications.size >= INITIAL_NOTIFICATIONS_LIMIT) })
                    })
                }

                // The next page asks for notifications before the oldest stored creation date, so
                // it continues where the stored list ends. These are merged with
                // CreateOrUpdateTransaction, and 30 results count as a full page.
                nextUpdater = {
                    val dateBefore = getOldestCreationDate().run { DateUtil.formatDate(this) }
                    call(client.notifications.getNotifications(NEXT_NOTIFICATIONS_LIMIT, dateBefore)).then(DonePipe { notifications: List<Notification> ->
                        realmTransactionHandler.commit(CreateOrUpdateTransaction(notifications))
                                .then(DoneFilter { ProcessedResult(notifications.size >= NEXT_NOTIFICATIONS_LIMIT) })
                    })
                }
            }
        }

    fun markOpened(notification: Notification): Promise<Unit, BeekeeperServiceException, Unit> {
        // Id, opened flag and type are copied before the commit, so the server decision below uses
        // the state from before the local update.
        val notificationId = notification.id
        val isAlreadyOpened = notification.isOpened
        val notificationType = notification.notificationType

        realmTransactionHandler.commit { realm -> Repository.getNotificationById(realm, notificationId)?.isOpened = true }

        // Only a URI notification that was not yet opened is reported to the server. Every other
        // case resolves at once with Unit, after the local flag is set.
        return if (notificationType == NotificationType.URI && !isAlreadyOpened) {
            call(client.notifications.markOpened(notificationId)).noResult()
        } else {
            PromiseUtils.resolve(Unit)
        }
    }

    fun markAllOpened(): Promise<Unit, BeekeeperServiceException, Unit> {
        // Every stored notification is flagged opened locally before the server request is sent.
        realmTransactionHandler.commit { realm -> Repository.getNotifications(realm).forEach { it.isOpened = true } }
        return call(client.notifications.markAllOpened()).noResult()
    }
}
