/*
 * Groups Restartable objects so that one start or stop call reaches them all. A Restartable passed
 * to own while the group is started is started at once, so late additions catch up. own and clear
 * act only on the main thread; on any other thread they log an exception and change nothing.
 */
package ch.beekeeper.sdk.ui.utils.restarter

import ch.beekeeper.sdk.core.utils.extensions.logException
import com.google.android.gms.common.util.ThreadUtils

class Restarter : Restartable {

    /**
     * A set, so owning the same instance twice keeps one entry, and it is started or stopped once
     * per call.
     */
    private val items = mutableSetOf<Restartable>()
    private var started = false

    override fun start() {
        items.forEach { it.start() }
        started = true
    }

    override fun stop() {
        started = false
        items.forEach { it.stop() }
    }

    infix fun <T : Restartable> own(restartable: T): T {
        if (!ThreadUtils.isMainThread()) {
            logException(RuntimeException("Tried to add Restartable from non-UI thread: ${restartable.javaClass.simpleName}"))
            return restartable
        }
        if (started) {
            restartable.start()
        }
        items.add(restartable)

        return restartable
    }

    fun clear() {
        if (!ThreadUtils.isMainThread()) {
            logException(RuntimeException("Tried to clear Restarter from non-UI thread"))
            return
        }
        // Stopping first detaches every member before the set forgets them, so none is left
        // registered.
        if (started) {
            stop()
        }
        items.clear()
    }
}
