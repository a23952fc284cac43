package ch.beekeeper.sdk.core.utils.extensions

import android.app.Service
import android.content.Context
import ch.beekeeper.sdk.core.logging.Logging

/**
 * Runs the closure; if it throws, the error is logged and null is returned instead.
 */
fun <T> Any.tryOrLog(block: () -> T): T? {
    return try {
        block()
    } catch (t: Throwable) {
        logException(t)
        null
    }
}

/**
 * Apply a closure if condition is true
 */
fun <T> T.mapIf(predicate: Boolean, block: (T) -> T): T =
        if (predicate) this.let(block) else this

/**
 * The `mapFor` function is a mapping function that iterates over an iterable and returns the element that was provided initially, piped through the transformation closure.
 */
inline fun <T, U> T.mapFor(iterable: Iterable<U>, block: (T, U) -> T): T {
    var result = this
    for (item in iterable) {
        // Folds left. With this = 1, iterable [2, 3] and block summing, the result is 6.
        result = block(result, item)
    }
    return result
}

/**
 * Invokes the given closure and returns true.
 */
fun consume(f: () -> Unit): Boolean {
    f()
    return true
}

/**
 * Logs an error message.
 */
fun Any.logError(message: String) {
    // The tag is the receiver's runtime class name, so subclasses log under their own name.
    Logging.error(this::class.java.name, message)
}

/**
 * Logs a warning message.
 */
fun Any.logWarn(message: String) {
    Logging.warn(this::class.java.name, message)
}

/**
 * Logs a info message.
 */
fun Any.logInfo(message: String) {
    Logging.info(this::class.java.name, message)
}

/**
 * Logs debugging information.
 */
fun Any.logDebug(message: String) {
    Logging.debug(this::class.java.name, message)
}

/**
 * Logs an exception.
 */
fun Any.logException(e: Throwable) {
    Logging.exception(this::class.java.name, e)
}

/**
 * [Service] extension for getting [Context]
 */
val Service.context: Context
    get() = this
