package ch.beekeeper.sdk.ui.utils

import android.content.Intent

import ch.beekeeper.sdk.core.utils.extensions.logDebug

/**
 * Finds the enter animation of the activity an intent starts. Each activity names it in its
 * companion object as `transitionIn`. An activity without one inherits the lookup of the base
 * [ch.beekeeper.sdk.ui.activities.Activity] companion, because a static field is also found
 * through subclasses.
 */
object TransitionUtil {

    private const val COMPANION_FIELD = "Companion"
    private const val TRANSITION_IN_GETTER = "getTransitionIn"

    /**
     * Returns the animation resource, or 0 when the intent names no activity of this app or the
     * activity declares no transition.
     */
    fun findTransition(intent: Intent): Int {
        val className = intent.component?.className ?: return 0
        return try {
            val companion = Class.forName(className).getField(COMPANION_FIELD).get(null) ?: return 0
            companion.javaClass.getMethod(TRANSITION_IN_GETTER).invoke(companion) as? Int ?: 0
        } catch (e: Exception) {
            // Activities of other apps, or classes without a companion, start with the default
            // animation.
            logDebug("No transition for $className: $e")
            0
        }
    }
}
