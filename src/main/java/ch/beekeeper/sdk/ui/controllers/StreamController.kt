package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.utils.ProcessedResult

import io.realm.Realm
import io.realm.RealmResults

import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.Promise

/**
 * Operations related to streams.
 */
class StreamController(context: Context) : BaseController(context) {

    /**
     * Returns data list of streams.
     *
     * @return Data list.
     */
    val streams: ListData<Stream>
        get() {
            // Passing true keeps read-only streams in the list.
            return getStreams(true)
        }

    /**
     * Returns data list of writable (not read-only) streams.
     *
     * @return Data list.
     */
    val writableStreams: ListData<Stream>
        get() {
            // Passing false leaves out read-only streams.
            return getStreams(false)
        }

    private fun getStreams(includeReadOnly: Boolean): ListData<Stream> {
        val query: (Realm) -> RealmResults<Stream> = {
            Repository.getStreams(it, includeReadOnly)
        }

        val updater: () -> Promise<ProcessedResult, BeekeeperServiceException, Unit> = {
            // All streams are fetched at once, so each `localPosition` is set from the
            // order in which the streams were returned.
            call(client.streams.getAll())
                .then(DonePipe { streams ->
                    streams.forEachIndexed { idx, stream -> stream.localPosition = idx }
                    // The replacement reuses the list's own query, so it covers the same set of
                    // streams the list shows.
                    realmTransactionHandler.commit(ReplaceTransaction(streams, query))
                            .then(DoneFilter {
                                ProcessedResult(false)
                            })
                })
        }

        // The list is built from what Realm already holds, so it shows local streams at once. The
        // updater then refreshes them from the server.
        return RealmResultsData(query.invoke(persistedRealm))
                .also { it.initialUpdater = updater }
    }

    /**
     * Returns a stream.
     *
     * @param streamId Stream ID.
     * @return Single item data of the stream.
     */
    fun getStream(streamId: Int): SingleItemData<Stream> {
        val results = persistedRealm.where(Stream::class.java)
                .equalTo("id", streamId)
                .findAll()

        return RealmResultsSingleItemData(results).also {
            it.updater = {
                call(client.streams.getById(streamId))
                        .then(DonePipe { newStream ->
                            realmTransactionHandler.commit {
                                // In order to update this particular stream, the `localPosition`
                                // of the stream that is currently in Realm must be preserved.
                                newStream.localPosition =
                                        Repository.getStreamById(it, streamId)?.localPosition ?: 0
                                // A stream not yet in Realm gets position 0.
                                CreateOrUpdateTransaction(newStream).execute(it)
                            }
                        })
            }
        }
    }

    /**
     * Updates a stream's subscription status.
     *
     * @param streamId Stream ID.
     * @param subscribe Whether should be subscribed, `false` to unsubscribe.
     * @return Promise of a successful subscription status update.
     */
    fun changeSubscription(streamId: Int, subscribe: Boolean): Promise<Unit, BeekeeperServiceException, Unit> {
        // This is an optimistic update: the old value is saved before the new one is written. The
        // `!!` throws if the stored stream has no `self`. If the stream isn't stored, this is null
        // and nothing is written locally.
        val originalSubscribe = Repository.getStreamById(persistedRealm, streamId)
                ?.let { stream ->
                    stream.self!!.isSubscribed.also {
                        // Persist new value
                        realmTransactionHandler.commit {
                            Repository.getStreamById(it, streamId)?.self?.isSubscribed = subscribe
                        }
                    }
                }

        return call(
                if (subscribe) {
                    client.streams.subscribe(streamId)
                } else {
                    client.streams.unsubscribe(streamId)
                }
        )
                .fail {
                    // Restore original value
                    if (originalSubscribe != null) {
                        // The old value is restored only when one was saved, so a stream that was
                        // never stored stays untouched.
                        realmTransactionHandler.commit {
                            Repository.getStreamById(it, streamId)?.self?.isSubscribed = originalSubscribe
                        }
                    }
                }
                .then(DonePipe { realmTransactionHandler.commit(CreateOrUpdateTransaction(it)) })
    }

    /**
     * Marks stream as read.
     */
    fun markStreamAsRead(streamId: Int) {
        realmTransactionHandler.commit {
            // This changes only the local count and makes no server call. It does nothing if the
            // stream isn't stored.
            Repository.getStreamById(it, streamId)?.self?.unread = 0
        }
    }

}
