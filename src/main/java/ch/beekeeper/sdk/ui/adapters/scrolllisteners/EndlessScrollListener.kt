/*
 * Triggers paging on a DataIterator as a list scrolls near either end. Each scroll event checks
 * both directions, and a load is requested only when the iterator is not loading, has more data
 * that way, and has not hit an error. The request is posted through a handler rather than made
 * inside the scroll callback. Iterator callbacks post re-checks so paging continues without
 * further scrolling. An error stops all loading until the iterator resets.
 */
package ch.beekeeper.sdk.ui.adapters.scrolllisteners

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.ui.controllers.DataIterator
import ch.beekeeper.sdk.ui.utils.extensions.getFirstVisiblePosition
import ch.beekeeper.sdk.ui.utils.extensions.getLastVisiblePosition
import ch.beekeeper.sdk.ui.utils.tasks.DestroyableHandler

internal class EndlessScrollListener(
        private val iterator: DataIterator,
        private val layoutManager: LinearLayoutManager,
        private val threshold: Int,
) : RecyclerView.OnScrollListener(), Destroyable {

    private val loading: Boolean get() = iterator.isLoading
    private var stopped: Boolean = false

    private val handler = DestroyableHandler()

    private val loadNextRunnable = Runnable { loadNextIfNecessary() }
    private val loadPrevRunnable = Runnable { loadPrevIfNecessary() }

    init {
        // After a page arrives, the same direction is checked again, so a short page that leaves
        // the edge still visible chains another load.
        iterator.onNext { handler.post(loadNextRunnable) }
        iterator.onPrev { handler.post(loadPrevRunnable) }
        iterator.onReset { stopped = false }
        // Once set, both directions stay blocked until onReset clears the flag.
        iterator.onError { stopped = true }
    }

    /** Returns `true` if [iterator] is currently able to load next page. */
    private fun isCurrentlyAbleToLoadNext(): Boolean {
        if (loading || stopped) return false
        if (!iterator.hasNext()) return false

        val lastVisible = layoutManager.getLastVisiblePosition() ?: return false
        val totalItemCount = layoutManager.itemCount

        // With threshold 5 and 20 items, last visible index 16 gives 21 > 20 and loads, while
        // index 15 gives 20, which is not greater, and does not.
        return totalItemCount > 0 && lastVisible + threshold > totalItemCount
    }

    /** Returns `true` if [iterator] is currently able to load previous page. */
    private fun isCurrentlyAbleToLoadPrev(): Boolean {
        if (loading || stopped) return false
        if (!iterator.hasPrev()) return false

        val firstVisibleItem = layoutManager.getFirstVisiblePosition() ?: return false

        // With threshold 5, first visible index 4 gives -1 < 0 and loads, while index 5 gives 0
        // and does not.
        return layoutManager.itemCount > 0 && firstVisibleItem - threshold < 0
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        loadNextIfNecessary()
        loadPrevIfNecessary()
    }

    /** Loads next page if necessary. Returns `true` if requested next page. */
    private fun loadNextIfNecessary(): Boolean = if (isCurrentlyAbleToLoadNext()) {
        // Returns true once the load is posted, not when it succeeds, and the load runs later on
        // the handler.
        handler.post { iterator.next() }; true
    } else false

    /** Loads previous page if necessary. Returns `true` if requested previous page. */
    private fun loadPrevIfNecessary(): Boolean = if (isCurrentlyAbleToLoadPrev()) {
        handler.post { iterator.prev() }; true
    } else false

    /**
     * Destroying the handler covers every posted re-check and load.
     */
    override fun destroy() {
        handler.destroy()
    }
}
