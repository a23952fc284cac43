/*
 * Adds up vertical scroll offsets and emits the net total each time scrolling settles, then starts
 * again from zero.
 */
package ch.beekeeper.sdk.ui.adapters.scrolllisteners

import androidx.recyclerview.widget.RecyclerView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * Tracks scrolling distance. Reports the accumulated distance once scrolling becomes idle.
 */
internal class ScrollTracker : RecyclerView.OnScrollListener() {

    val scrollDistances: Observable<Int> get() = scrollDistancesSubject
    private val scrollDistancesSubject = PublishSubject.create<Int>()

    private var scrollDistance = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // dy is signed, so scrolling +300 and then -100 accumulates 200, and moves that cancel out
        // give 0.
        scrollDistance += dy
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // A net distance of 0 is not emitted, and the total is reset on every idle state.
            if (scrollDistance != 0) scrollDistancesSubject.onNext(scrollDistance)
            scrollDistance = 0
        }
    }

}
