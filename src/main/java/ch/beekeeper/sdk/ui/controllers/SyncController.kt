/*
 * Exposes the locally stored sync record as single-item data and lets it be refreshed from the
 * server. The updater fetches the sync through the client and, on success, writes its posts,
 * comments, notifications and conversations along with a fresh Sync record holding only
 * `syncedAt`, all in one composite transaction.
 */
package ch.beekeeper.sdk.ui.controllers

import org.jdeferred.DonePipe
import android.content.Context

import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.transactions.CompositeTransaction
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.model.Sync

/**
 * Operations related to sync.
 */
class SyncController(context: Context) : BaseController(context) {

    /**
     * Returns the sync data.
     *
     * @return Single item data of the sync.
     */
    val sync: SingleItemData<Sync>
        get() {
            // The query has no filter, so the results hold every persisted Sync object, and
            // findAllAsync loads them asynchronously.
            val results = persistedRealm.where(Sync::class.java).findAllAsync()

            return RealmResultsSingleItemData(results).also {
                // DonePipe runs only after the fetch succeeds, so a failed call leaves Realm
                // untouched.
                it.updater = {
                    call(client.sync.getSync())
                            .then(DonePipe { sync ->
                                // Only the `syncedAt` value is stored in the persisted sync object;
                                // the other sync components are persisted on their own.
                                val persistedSync = ch.beekeeper.sdk.core.model.Sync().apply {
                                    syncedAt = sync.syncedAt
                                }

                                // All five writes are grouped into one CompositeTransaction, so
                                // they go through a single commit call.
                                realmTransactionHandler.commit(
                                        CompositeTransaction(
                                                CreateOrUpdateTransaction(sync.posts),
                                                CreateOrUpdateTransaction(sync.comments),
                                                CreateOrUpdateTransaction(sync.notifications),
                                                CreateOrUpdateTransaction(sync.conversations),
                                                CreateOrUpdateTransaction(persistedSync)
                                        )
                                )
                            })
                }
            }
        }

}
