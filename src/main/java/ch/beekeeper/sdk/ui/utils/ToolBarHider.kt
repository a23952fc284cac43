package ch.beekeeper.sdk.ui.utils

import android.view.View

import ch.beekeeper.sdk.ui.utils.restarter.Restartable

import com.google.android.material.appbar.AppBarLayout

/**
 * Fades the toolbar out while the app bar scrolls away, and back in when it returns. With a
 * transparent status bar the app bar keeps its status bar padding, so without this the toolbar
 * content would slide visibly under the status bar.
 */
class ToolBarHider(private val appBar: AppBarLayout, private val toolbar: View) : Restartable {

    /**
     * Kept in a field so that removeOnOffsetChangedListener gets the instance that was added.
     */
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        updateToolbar(verticalOffset)
    }

    override fun start() {
        appBar.addOnOffsetChangedListener(offsetListener)
    }

    override fun stop() {
        appBar.removeOnOffsetChangedListener(offsetListener)
    }

    private fun updateToolbar(verticalOffset: Int) {
        val height = toolbar.height
        // Not laid out yet, so there is nothing to fade.
        if (height == 0) {
            return
        }

        // The offset is 0 when expanded and negative while collapsing. For example, an offset of
        // -28 with a 56 px toolbar gives half opacity.
        val hiddenFraction = Math.min(1f, -verticalOffset.toFloat() / height)
        toolbar.alpha = 1f - hiddenFraction
        // A fully hidden toolbar also stops taking touches.
        toolbar.visibility = if (hiddenFraction >= 1f) View.INVISIBLE else View.VISIBLE
    }
}
