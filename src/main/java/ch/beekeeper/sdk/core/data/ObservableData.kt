/*
 * Keeps change callbacks in the order they were added and calls each with an optional Realm change
 * set.
 */
package ch.beekeeper.sdk.core.data

import io.realm.OrderedCollectionChangeSet

abstract class ObservableData {

    private val listeners = mutableListOf<(OrderedCollectionChangeSet?) -> Unit>()

    /**
     * Duplicates are kept, so a listener added twice runs twice; the lambda is returned so the
     * caller can remove it later.
     */
    fun addChangeListener(listener: (OrderedCollectionChangeSet?) -> Unit): (OrderedCollectionChangeSet?) -> Unit {
        listeners.add(listener)
        return listener
    }

    fun removeChangeListener(listener: (OrderedCollectionChangeSet?) -> Unit) {
        listeners.remove(listener)
    }

    // Iterates over a copy so listeners may unregister while being notified
    @JvmOverloads
    fun notifyChangeListeners(changeSet: OrderedCollectionChangeSet? = null) =
        listeners.toList().forEach { it.invoke(changeSet) }
}
