/*
 * Provides the navigation extensions as live list data from the persisted realm and attaches an
 * initial updater that reloads them from the server. The updater numbers the fetched items by
 * position, commits a ReplaceTransaction of them against a query for the stored extensions, and
 * then maps completion to a ProcessedResult.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.core.utils.ProcessedResult

import io.realm.Realm
import io.realm.RealmResults

import kotlin.Unit

import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe

class NavigationExtensionController(context: Context) : BaseController(context) {

    /**
     * Each access builds a new RealmResultsData with its own updater, so callers should hold on to
     * one instance.
     */
    val navigationExtensions: ListData<NavigationExtension>
        get() {
            val realmResults: RealmResults<NavigationExtension> = Repository.getNavigationExtensions(persistedRealm)
            val listData = RealmResultsData(realmResults)

            // Only stored here; the fetch runs when the list data invokes the updater, not when
            // the property is read.
            listData.initialUpdater = {
                call(client.extensions.getNavigationExtensions()).then(DonePipe<List<NavigationExtension>, ProcessedResult, BeekeeperServiceException, Unit> { data ->
                    // Keep the order delivered by the server
                    data.forEachIndexed { index, item ->
                        item.localPosition = index
                    }
                    // Chaining on the commit means the updater's promise settles only after the
                    // stored list has been written, and the query uses the transaction's realm.
                    realmTransactionHandler.commit(ReplaceTransaction(data, { realm: Realm ->
                        Repository.getNavigationExtensions(realm)
                    })).then(DoneFilter<Unit, ProcessedResult> {
                        // The result always reports hasNext = false, whatever the server returned.
                        ProcessedResult(hasNext = false)
                    })
                })
            }

            return listData
        }
}
