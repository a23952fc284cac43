/*
 * Exposes a RealmResults query as a ListData and can relay Realm's detailed change sets to
 * listeners.
 */
package ch.beekeeper.sdk.core.data

import io.realm.RealmObject
import io.realm.RealmResults

class RealmResultsData<T : RealmObject>(
    private var results: RealmResults<T>,
    observeChanges: Boolean = true
) : ListData<T>() {

    /**
     * Reports zero while the results are unloaded or invalid, so iteration yields nothing.
     */
    override val count get() = if (results.isLoaded && results.isValid) results.size else 0

    init {
        if (observeChanges) {
            this.results.addChangeListener { _, changeSet ->
                notifyChangeListeners(changeSet)
            }
        }
    }

    override fun get(position: Int): T = results[position]!!
    override fun isLoaded() = results.isLoaded
}
