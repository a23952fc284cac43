/*
 * Forwards to a replaceable inner ListData: count, items and updaters go to whatever list is
 * currently set, and that list's change events are relayed to this wrapper's listeners. Swapping
 * the inner list moves the relay listener and notifies once.
 */
package ch.beekeeper.sdk.core.data

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.utils.ProcessedResult
import io.realm.OrderedCollectionChangeSet
import org.jdeferred.Promise

class ListDataWrapper<T>(data: ListData<T>? = null) : ListData<T>() {

    var data: ListData<T>? = data
        set(value) {
            // The identity check means that assigning the same list again neither re-registers nor
            // notifies.
            if (field !== value) {
                field?.removeChangeListener(changeListener)
                field = value
                field?.addChangeListener(changeListener)
                notifyChangeListeners()
            }
        }

    override val count: Int
        get() = data?.count ?: 0

    /**
     * With no inner list, reading gives null and an assignment is dropped.
     */
    override var initialUpdater: (() -> Promise<ProcessedResult, BeekeeperServiceException, Unit>)?
        get() = data?.initialUpdater
        set(value) {
            data?.initialUpdater = value
        }

    override var nextUpdater: (() -> Promise<ProcessedResult, BeekeeperServiceException, Unit>)?
        get() = data?.nextUpdater
        set(value) {
            data?.nextUpdater = value
        }

    override var prevUpdater: (() -> Promise<ProcessedResult, BeekeeperServiceException, Unit>)?
        get() = data?.prevUpdater
        set(value) {
            data?.prevUpdater = value
        }

    private val changeListener = { changeSet: OrderedCollectionChangeSet? -> notifyChangeListeners(changeSet) }

    /**
     * This block must stay below changeListener, or the property would still be null when it is
     * registered.
     */
    init {
        data?.addChangeListener(changeListener)
    }

    /**
     * Throws when no inner list is set; count is 0 then, so the inherited iterator never gets
     * here.
     */
    override fun get(position: Int): T {
        return data!!.get(position)
    }
}
