/*
 * Feeds queued items one at a time, in enqueue order, to a task that returns a Completable. The
 * next item is taken only after the previous Completable completes or fails, and failures are
 * logged without stopping the queue. All scheduling goes through a main-looper handler.
 */
package ch.beekeeper.sdk.ui.utils.tasks

import android.os.Looper
import androidx.annotation.UiThread
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import io.reactivex.Completable
import java.util.LinkedList

class TaskProcessor<T>(private val task: (T) -> Completable) : Destroyable {

    private var running = false
    private val queue = LinkedList<T>()

    private val handler = DestroyableHandler(Looper.getMainLooper())
    private val runnable = Runnable(::processNextItem)
    private val destroyer = Destroyer()

    @UiThread
    fun enqueue(item: T) {
        queue.add(item)
        startProcessor()
    }

    private fun startProcessor() {
        // Removing before posting keeps at most one pending run, so several enqueues in a row
        // trigger a single processNextItem.
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }

    private fun processNextItem() {
        // While a task is in flight, new items wait in the queue; the completion or error callback
        // posts the runnable again to take them.
        if (running) return

        queue.poll()?.let { item ->
            running = true
            task(item).subscribe({
                running = false
                startProcessor()
            }, {
                logException(it)
                running = false
                startProcessor()
            }).ownedBy(destroyer)
        }
    }

    override fun destroy() {
        handler.destroy()
        destroyer.destroy()
        running = false
    }
}
