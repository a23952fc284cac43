package ch.beekeeper.sdk.ui.controllers

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException

import org.jdeferred.Promise

/**
 * Pages through a list in both directions. Callbacks registered with the on* functions run each
 * time a page arrives, the list is reset, or a load fails.
 */
interface DataIterator {

    val isLoading: Boolean

    fun next(): Promise<Unit, BeekeeperServiceException, Unit>

    fun prev(): Promise<Unit, BeekeeperServiceException, Unit>

    /**
     * Starts over from the first page. With force the page is loaded even when the controller
     * finds the stored data up to date.
     */
    fun reset(force: Boolean = false): Promise<Unit, BeekeeperServiceException, Unit>

    fun hasNext(): Boolean

    fun hasPrev(): Boolean

    fun onNext(callback: () -> Unit)

    fun onPrev(callback: () -> Unit)

    fun onReset(callback: () -> Unit)

    fun onError(callback: (BeekeeperServiceException) -> Unit)

    /**
     * Removes every callback, for owners that outlive the listeners they registered.
     */
    fun clearCallbacks()
}
