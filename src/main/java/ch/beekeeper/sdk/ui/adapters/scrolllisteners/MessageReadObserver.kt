/*
 * Turns scrolling into read reports for a message list. Scroll events and checkNow both go through
 * one DebouncedTask built with SCROLL_IDLE_TIMEOUT. When it runs, it looks up the messages at the
 * first and last visible positions and emits their ids as a MessageRange on readMessages. Nothing
 * is emitted if either position is missing or has no message.
 */
package ch.beekeeper.sdk.ui.adapters.scrolllisteners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter
import ch.beekeeper.sdk.ui.dto.MessageRange
import ch.beekeeper.sdk.ui.utils.extensions.getFirstVisiblePosition
import ch.beekeeper.sdk.ui.utils.extensions.getLastVisiblePosition
import ch.beekeeper.sdk.ui.utils.tasks.DebouncedTask
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import me.sargunvohra.lib.ktunits.milliseconds

internal class MessageReadObserver(
        private val adapter: MessagesAdapter,
        private val layoutManager: LinearLayoutManager,
) : RecyclerView.OnScrollListener(), Destroyable {

    companion object {
        private val SCROLL_IDLE_TIMEOUT = 400.milliseconds
    }

    private val checkScrollPositionTask = DebouncedTask({ checkScrollPosition() }, SCROLL_IDLE_TIMEOUT)

    val readMessages: Observable<MessageRange> get() = readMessagesSubject
    private val readMessagesSubject = PublishSubject.create<MessageRange>()

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Each scroll event triggers the task again instead of checking the position directly.
        checkScrollPositionTask()
    }

    /**
     * This uses the same task as scroll events, so it does not call checkScrollPosition directly.
     */
    fun checkNow() {
        checkScrollPositionTask()
    }

    private fun checkScrollPosition() {
        val first = layoutManager.getFirstVisiblePosition() ?: return
        val last = layoutManager.getLastVisiblePosition() ?: return

        val firstVisibleMessage = adapter.getItem(first)?.message ?: return
        val lastVisibleMessage = adapter.getItem(last)?.message ?: return

        // The last visible message's id is passed first and the first visible one's second.
        val range = MessageRange(
                lastVisibleMessage.id,
                firstVisibleMessage.id,
        )

        readMessagesSubject.onNext(range)
    }

    /**
     * Destroying this object stops only the check task.
     */
    override fun destroy() {
        checkScrollPositionTask.destroy()
    }

}
