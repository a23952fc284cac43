package ch.beekeeper.sdk.core.utils.extensions

import android.os.Handler
import me.sargunvohra.lib.ktunits.TimeValue

/**
 * Causes the runnable to be added to the message queue, to be run after the specified amount of time elapses.
 *
 * The runnable will be run on the thread to which this handler is attached.
 *
 * The time-base is SystemClock.uptimeMillis. Time spent in deep sleep will add an additional delay to execution.
 */
fun Handler.postDelayed(runnable: () -> Unit, delay: TimeValue) {
    // The lambda becomes a new Runnable on each call, so removeCallbacks with the same lambda will
    // not match it.
    postDelayed(runnable, delay.toMilliseconds)
}

/**
 * Causes the runnable to be added to the message queue, to be run after the specified amount of time elapses.
 *
 * The runnable will be run on the thread to which this handler is attached.
 *
 * The time-base is SystemClock.uptimeMillis. Time spent in deep sleep will add an additional delay to execution.
 */
fun Handler.postDelayed(runnable: Runnable, delay: TimeValue) {
    // The delay is passed in milliseconds, the unit Handler.postDelayed expects.
    postDelayed(runnable, delay.toMilliseconds)
}
