/*
 * A jdeferred Promise that also offers cancel() to drop its callbacks.
 */
package ch.beekeeper.sdk.core.utils.promises

import org.jdeferred.Promise

@Deprecated("Use RxJava")
interface CancellablePromise<D, F, P> : Promise<D, F, P> {

    fun cancel()
}
