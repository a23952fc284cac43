/*
 * Forwards item and updater to a replaceable inner SingleItemData and relays its change events.
 */
package ch.beekeeper.sdk.core.data

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import io.realm.OrderedCollectionChangeSet
import org.jdeferred.Promise

class SingleItemWrapper<T>(
    data: SingleItemData<T>? = null
) : SingleItemData<T>() {

    private var data: SingleItemData<T>? = null

    override val item: T? get() = data?.item

    private val changedListener = { changeSet: OrderedCollectionChangeSet? -> notifyChangeListeners(changeSet) }

    /**
     * This block runs after changedListener is initialized, which setData needs.
     */
    init {
        setData(data)
    }

    /**
     * Unlike ListDataWrapper, there is no identity check, so setting the same data again
     * re-attaches the relay and still notifies.
     */
    fun setData(data: SingleItemData<T>?) {
        this.data?.removeChangeListener(changedListener)
        this.data = data
        this.data?.addChangeListener(changedListener)
        notifyChangeListeners()
    }

    override var updater: (() -> Promise<Unit, BeekeeperServiceException, Unit>)?
        get() = data?.updater
        set(value) {
            data?.updater = value
        }
}
