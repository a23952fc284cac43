package ch.beekeeper.sdk.core.utils.promises

import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject

/**
 * Accepts [Promise] as a constructor parameter. Callbacks will be invoked
 * if this instance is not cancelled and the corresponding callbacks of the parameter
 * promise are triggered.
 */
@Deprecated("Use RxJava")
internal class CancellableDeferredObject<D, F, P>(
    promise: Promise<D, F, P>
) : DeferredObject<D, F, P>(), CancellablePromise<D, F, P> {

    private var cancelled = false

    /**
     * Outcomes of the wrapped promise are forwarded only while this object is not cancelled.
     */
    init {
        promise.done {
            if (!cancelled) triggerDone(it)
        }.progress {
            if (!cancelled) triggerProgress(it)
        }.fail {
            if (!cancelled) triggerFail(it)
        }.always { state: Promise.State?, resolved: D?, rejected: F? ->
            if (!cancelled) triggerAlways(state, resolved, rejected)
        }
    }

    /**
     * Clearing the callbacks as well as setting the flag drops the references this object holds to
     * them.
     */
    override fun cancel() {
        cancelled = true

        doneCallbacks.clear()
        failCallbacks.clear()
        alwaysCallbacks.clear()
        progressCallbacks.clear()
    }
}
