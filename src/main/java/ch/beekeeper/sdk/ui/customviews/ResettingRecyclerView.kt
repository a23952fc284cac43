package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

/**
 * A [RecyclerView] with item change animations disabled that releases its adapter
 * when it gets detached from the window.
 */
internal class ResettingRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    /**
     * Without change animations, updated items are rebound in place rather than cross-faded.
     */
    init {
        (itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
    }

    /**
     * After detaching, a reattached view shows no items until an adapter is set again.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Release the adapter once the view is detached
        adapter = null
    }
}
