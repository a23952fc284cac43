package ch.beekeeper.sdk.core.utils.extensions

import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.FailFilter
import org.jdeferred.Promise

/**
 * Drops the resolved value of the promise.
 *
 * @return a promise of [Unit].
 */

fun <T, U> Promise<T, U, Unit>.noResult(): Promise<Unit, U, Unit> =
        this.then(DoneFilter { Unit })

/**
 * Drops both the resolved and the failure value of the promise.
 *
 * @return a [Promise] of [Unit].
 */
fun <T, U> Promise<T, U, Unit>.completionOnly(): Promise<Unit, Unit, Unit> =
        this.then(DoneFilter { Unit }, FailFilter { Unit })

/**
 * An if statement promise utility implementation.
 *
 * @param action - an action to be performed when the resolved value is true.
 * @return a promise of [Unit] that resolves after the action, or right away when the resolved value is false.
 */
infix fun <U, X, Y> Promise<Boolean, U, Unit>.onTrue(action: () -> Promise<X, Y, Unit>): Promise<Unit, Y, Unit> =
        then(DonePipe<Boolean, Unit, Y, Unit> { shouldRun -> if (shouldRun) action().noResult() else PromiseUtils.resolve(Unit) })
