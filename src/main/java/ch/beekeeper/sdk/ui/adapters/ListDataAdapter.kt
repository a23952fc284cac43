/*
 * Backs a header/footer adapter with a ListData source and keeps it live. start subscribes to
 * change notifications and refreshes at once, and stop unsubscribes. Each change set goes to
 * handleChangeSet with the scroll-on-insertion flag and the header-aware position mapping.
 * setItems stops listening to the old source before swapping, so start must be called again to
 * receive updates from the new one.
 */
package ch.beekeeper.sdk.ui.adapters

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.ui.utils.extensions.handleChangeSet
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter

import io.realm.OrderedCollectionChangeSet

/**
 * Adapter to show data of type T from a [ListData]
 *
 * This class is for internal use only
 * @suppress
 */
abstract class ListDataAdapter<T : Any> : HeaderFooterAdapter<T>(), Restartable {

    protected open val isScrollOnInsertion: Boolean = false

    protected val restarter = Restarter()

    private var items: ListData<T>? = null

    /**
     * The same function instance is passed to both addChangeListener and removeChangeListener.
     */
    private val changeListener: (OrderedCollectionChangeSet?) -> Unit = { onDataChanged(it) }

    fun setItems(items: ListData<T>) {
        stop()
        this.items = items
        notifyDataSetChanged()
    }

    override fun start() {
        items?.run {
            addChangeListener(changeListener)
            onDataChanged()
        }
        restarter.start()
    }

    override fun stop() {
        items?.removeChangeListener(changeListener)
        restarter.stop()
    }

    /**
     * Callers must check count first: if no items have been set, the !! makes getItemAt throw.
     */
    override fun getItemAt(position: Int) = items!![position]
    override val count: Int get() = items?.count ?: 0

    private fun onDataChanged(changeSet: OrderedCollectionChangeSet? = null) {
        handleChangeSet(changeSet, isScrollOnInsertion, ::getPositionForIndex)
    }
}
