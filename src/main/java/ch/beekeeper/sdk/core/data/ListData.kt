/*
 * Base for indexed, observable lists: subclasses supply count and get, and the shared iterator
 * walks positions 0 to count-1 through get. Optional updater lambdas return promises for loading
 * the initial, next and previous pages; nothing here invokes them.
 */
package ch.beekeeper.sdk.core.data

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.utils.ProcessedResult
import org.jdeferred.Promise

abstract class ListData<T> : ObservableData(), Iterable<T> {
    open var initialUpdater: (() -> Promise<ProcessedResult, BeekeeperServiceException, Unit>)? = null
    open var nextUpdater: (() -> Promise<ProcessedResult, BeekeeperServiceException, Unit>)? = null
    open var prevUpdater: (() -> Promise<ProcessedResult, BeekeeperServiceException, Unit>)? = null

    val isEmpty get() = count == 0

    abstract operator fun get(position: Int): T
    abstract val count: Int
    open fun isLoaded(): Boolean = true

    override fun iterator(): Iterator<T> {
        return object : Iterator<T> {
            /**
             * Starts before position 0, so next() advances first and then reads; count is read
             * again on every hasNext, so a list that shrinks stops the loop early.
             */
            var offset = -1

            override fun hasNext(): Boolean {
                return offset + 1 < count
            }

            override fun next(): T {
                offset += 1
                return get(offset)
            }
        }
    }
}
