package ch.beekeeper.sdk.ui.utils

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.utils.extensions.logException

/**
 * CUSTOM LINEAR LAYOUT MANAGER
 *
 * Catches and logs the [IllegalStateException] that [LinearLayoutManager] may throw while laying out
 * its children or adding views, instead of crashing.
 */
internal class NPALinearLayoutManager(context: Context) : LinearLayoutManager(context) {

    /**
     * An IllegalStateException here is only logged, and that layout pass is dropped instead of
     * crashing.
     */
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IllegalStateException) {
            logException(e)
        }
    }

    /**
     * A failed addView is logged and the child is not added.
     */
    override fun addView(child: View) {
        try {
            super.addView(child)
        } catch (e: IllegalStateException) {
            logException(e)
        }
    }

    // Disables predictive item animations
    override fun supportsPredictiveItemAnimations(): Boolean = false
}
