/*
 * Base for observable single values: hasItem reads the abstract item, and the optional updater
 * returns a promise for refreshing it.
 */
package ch.beekeeper.sdk.core.data

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import org.jdeferred.Promise

abstract class SingleItemData<T> : ObservableData() {

    fun hasItem() = item != null
    abstract val item: T?

    open var updater: (() -> Promise<Unit, BeekeeperServiceException, Unit>)? = null
    open fun isLoaded(): Boolean = true
}
