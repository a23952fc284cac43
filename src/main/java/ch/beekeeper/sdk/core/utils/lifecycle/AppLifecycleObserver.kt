/*
 * Tracks whether the app is in the foreground from resume and pause events, and runs registered
 * actions on every resume.
 */
package ch.beekeeper.sdk.core.utils.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import ch.beekeeper.sdk.core.logging.Logging
import javax.inject.Singleton

@Singleton
class AppLifecycleObserver : LifecycleObserver {

    var isAppInForeground = false
        private set

    private val runOnAppResume = mutableListOf<() -> Unit>()

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onMoveToForeground() {
        isAppInForeground = true

        // Actions run on each resume, not just once, and a failing action is logged while the rest
        // still run.
        runOnAppResume.forEach {
            try {
                it()
            } catch (t: Throwable) {
                Logging.exception(javaClass.name, t)
            }
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onMoveToBackground() {
        isAppInForeground = false
    }

    fun runOnAppResume(action: () -> Unit) {
        // Adding the same lambda twice makes it run twice per resume.
        runOnAppResume.add(action)
    }
}
