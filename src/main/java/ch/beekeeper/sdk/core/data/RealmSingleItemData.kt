/*
 * Holds one replaceable Realm object, exposes it only while it is loaded and valid, and forwards
 * its Realm changes to listeners. Every replacement goes through updateItem, which detaches the
 * listener from the old object, attaches it to the new one and notifies if the reference changed.
 */
package ch.beekeeper.sdk.core.data

import android.os.Handler
import ch.beekeeper.sdk.core.utils.extensions.cancelAllTransactions
import io.realm.RealmChangeListener
import io.realm.RealmObject

class RealmSingleItemData<T : RealmObject>(
    item: T? = null
) : SingleItemData<T>() {

    private var internalItem: T? = item

    override val item: T?
        get() = when {
            internalItem?.isLoaded == true && internalItem?.isValid == true -> internalItem
            else -> null
        }
    override fun isLoaded() = internalItem?.isLoaded == true

    private val listener = RealmChangeListener<T> { notifyChangeListeners() }

    /**
     * This block sits below the listener declaration, so the listener exists before updateItem
     * registers it.
     */
    init {
        updateItem(item)
    }

    fun setItem(item: T?) {
        updateItem(item)
    }

    private fun updateItem(item: T?) {
        // Captured before the field is overwritten; setting the same object again re-registers the
        // listener but does not notify.
        val changed = internalItem !== item

        if (internalItem?.isValid == true && internalItem?.isManaged == true) {
            internalItem?.removeChangeListener(listener)
        }

        internalItem = item

        internalItem?.also {
            if (canAddChangeListener(it)) {
                if (it.realm?.isInTransaction == true) {
                    // Register later, once the running transaction is no longer on the stack
                    Handler().post {
                        if (canAddChangeListener(it)) {
                            it.realm?.cancelAllTransactions()
                            it.addChangeListener(listener)
                        }
                    }
                } else {
                    it.addChangeListener(listener)
                }
            }
        }

        if (changed) {
            notifyChangeListeners()
        }
    }

    /**
     * An unmanaged object never gets a listener. A managed one qualifies when it is valid, or
     * whenever isLoaded(), which reads the current internalItem, is false.
     */
    private fun canAddChangeListener(item: T) = (!isLoaded() || item.isValid) && item.isManaged
}
