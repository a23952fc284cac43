/*
 * Runs a task every interval while started. Each round posts the task and a rescheduling runnable
 * with the same delay, and the latter posts the next round; stop removes both, which ends the
 * chain.
 */
package ch.beekeeper.sdk.ui.utils.tasks

import android.os.Handler
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import me.sargunvohra.lib.ktunits.TimeValue

class RepeatingTask(task: () -> Unit, private val interval: TimeValue) : Destroyable, Restartable {

    private var running = false
    private val runnable = Runnable { task() }
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, and the
     * task runs on that thread.
     */
    private val handler = Handler()
    private val reschedule = Runnable { schedule() }

    override fun start() {
        // Without this guard, a second start would post a parallel chain and run the task twice
        // per interval.
        if (running) {
            return
        }
        stop() // remove scheduled events, just in case
        running = true
        schedule()
    }

    override fun stop() {
        handler.removeCallbacks(runnable)
        handler.removeCallbacks(reschedule)
        running = false
    }

    fun toggle(run: Boolean) {
        if (run) start() else stop()
    }

    private fun schedule() {
        // post the task first, then the next scheduling round
        handler.postDelayed(runnable, interval)
        handler.postDelayed(reschedule, interval)
    }

    override fun destroy() {
        stop()
    }
}
