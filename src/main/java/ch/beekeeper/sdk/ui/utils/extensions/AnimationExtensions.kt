package ch.beekeeper.sdk.ui.utils.extensions

import androidx.core.view.ViewPropertyAnimatorCompat
import me.sargunvohra.lib.ktunits.TimeValue

/**
 * Sets the duration of the animation in milliseconds
 *
 * @param duration the length of the animation
 * @return This object, allowing calls to methods in this class to be chained
 */
public fun ViewPropertyAnimatorCompat.setDuration(duration: TimeValue): ViewPropertyAnimatorCompat = setDuration(duration.toMilliseconds)

/**
 * Sets the time a view animation will wait before it starts.
 *
 * @param duration time after which the animation will start
 * @return This object, allowing calls to methods in this class to be chained
 */
public fun ViewPropertyAnimatorCompat.setStartDelay(duration: TimeValue): ViewPropertyAnimatorCompat = setStartDelay(duration.toMilliseconds)
