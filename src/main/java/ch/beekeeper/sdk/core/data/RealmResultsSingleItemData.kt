/*
 * Presents the first row of a RealmResults query as a single item, or null when the query is
 * invalid or empty.
 */
package ch.beekeeper.sdk.core.data

import android.os.Handler
import ch.beekeeper.sdk.core.utils.extensions.cancelAllTransactions
import io.realm.RealmChangeListener
import io.realm.RealmObject
import io.realm.RealmResults

class RealmResultsSingleItemData<T : RealmObject>(private val query: RealmResults<T>) : SingleItemData<T>() {

    private val listener = RealmChangeListener<RealmResults<T>> { notifyChangeListeners() }

    override val item: T?
        get() = when {
            query.isValid -> query.firstOrNull()
            else -> null
        }

    override fun isLoaded() = query.isLoaded

    init {
        // Registration is posted to the current thread's looper, so it runs after construction and
        // only if the results are still valid and managed.
        Handler().post {
            if (query.isValid && query.isManaged) {
                query.realm?.cancelAllTransactions()
                query.addChangeListener(listener)
            }
        }
    }
}
