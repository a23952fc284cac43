/*
 * Holds the four callback lists of a DataIterator: the on* functions append to them,
 * clearCallbacks empties them, and subclasses fire one list through the matching notify function.
 * Callbacks run in the order they were registered, and a lambda registered twice runs twice, since
 * nothing is deduplicated.
 */
package ch.beekeeper.sdk.ui.controllers

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException

/**
 * Keeps the callbacks of a [DataIterator]; subclasses call the notify functions.
 */
abstract class AbstractDataIterator : DataIterator {

    private val nextCallbacks = mutableListOf<() -> Unit>()
    private val prevCallbacks = mutableListOf<() -> Unit>()
    private val resetCallbacks = mutableListOf<() -> Unit>()
    private val errorCallbacks = mutableListOf<(BeekeeperServiceException) -> Unit>()

    override fun onNext(callback: () -> Unit) {
        nextCallbacks += callback
    }

    override fun onPrev(callback: () -> Unit) {
        prevCallbacks += callback
    }

    override fun onReset(callback: () -> Unit) {
        resetCallbacks += callback
    }

    override fun onError(callback: (BeekeeperServiceException) -> Unit) {
        errorCallbacks += callback
    }

    /**
     * The lists stay usable after clearing, so callbacks registered later are notified as before.
     */
    override fun clearCallbacks() {
        nextCallbacks.clear()
        prevCallbacks.clear()
        resetCallbacks.clear()
        errorCallbacks.clear()
    }

    // Each notify runs over a copy, so a callback may register or clear callbacks while it runs.

    protected fun notifyNext() {
        nextCallbacks.toList().forEach { it() }
    }

    protected fun notifyPrev() {
        prevCallbacks.toList().forEach { it() }
    }

    protected fun notifyReset() {
        resetCallbacks.toList().forEach { it() }
    }

    /**
     * A callback that throws stops the ones after it, because forEach catches nothing.
     */
    protected fun notifyError(error: BeekeeperServiceException) {
        errorCallbacks.toList().forEach { it(error) }
    }
}
