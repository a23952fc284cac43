/*
 * Serves the stored Status as a single-item data source whose updater fetches it from the service
 * and writes it to Realm, and lets the notification count be cleared locally.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.model.Status
import ch.beekeeper.sdk.core.utils.InstallUtil

import io.realm.Realm

import org.jdeferred.DonePipe

class StatusController(context: Context) : BaseController(context) {

    /**
     * Computed once per controller, the first time an updater runs.
     */
    private val installedFromStore by lazy { InstallUtil.isAppInstalledFromStore(context) }

    val status: SingleItemData<Status>
        get() {
            // Each access starts a new async query and builds a new data object, so two reads give
            // independent instances.
            val status = persistedRealm.where(Status::class.java)
                    .findAllAsync()

            return RealmResultsSingleItemData(status).apply {
                updater = {
                    call(client.status.getStatus(installedFromStore))
                            .then(DonePipe<Status, Unit, BeekeeperServiceException, Unit> {
                                // The updater's promise follows the commit, so it settles when the
                                // write does rather than when the fetch does.
                                realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
                            })
                }
            }
        }

    fun resetNotificationCount() {
        realmTransactionHandler.commit { realm: Realm ->
            Repository.getStatus(realm)?.notifications = 0
        }
    }
}
