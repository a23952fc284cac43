/*
 * Holds a manually set item; each assignment notifies listeners, even when unchanged.
 */
package ch.beekeeper.sdk.core.data

class SimpleSingleItemWrapper<T> : SingleItemData<T>() {
    override var item: T? = null
        set(value) {
            field = value
            notifyChangeListeners()
        }
}
