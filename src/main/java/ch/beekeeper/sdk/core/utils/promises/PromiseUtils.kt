/*
 * Helpers that return jdeferred promises already settled, either resolved with a value or
 * rejected.
 */
package ch.beekeeper.sdk.core.utils.promises

import kotlin.ReplaceWith
import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject

@Deprecated("Use RxJava")
object PromiseUtils {

    @Deprecated("Use RxJava", ReplaceWith("Single::just", "io.reactivex.Single"))
    fun <T, U, V> resolve(item: T?): Promise<T, U, V> = with(DeferredObject<T, U, V>()) {
        // The deferred is settled before its promise is returned, so callers only ever see a
        // finished promise; a null item resolves as null.
        resolve(item)
        promise()
    }

    @Deprecated("Use RxJava", ReplaceWith("Single::error", "io.reactivex.Single"))
    fun <T, U, V> reject(item: U?): Promise<T, U, V> = with(DeferredObject<T, U, V>()) {
        reject(item)
        promise()
    }
}
