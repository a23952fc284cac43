/*
 * Runs the task once, delay after the last of a burst of calls: each invoke cancels the pending
 * run and posts a new one, so calls at 0, 100 and 200 ms with 300 ms delay give one run at 500 ms.
 */
package ch.beekeeper.sdk.ui.utils.tasks

import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import me.sargunvohra.lib.ktunits.TimeValue

class DebouncedTask(task: () -> Unit, private val delay: TimeValue) : Destroyable {

    private val runnable = Runnable { task() }
    private val handler = DestroyableHandler()

    operator fun invoke() {
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, delay)
    }

    override fun destroy() {
        handler.destroy()
    }
}
