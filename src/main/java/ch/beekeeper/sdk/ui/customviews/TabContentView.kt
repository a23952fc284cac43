/*
 * Hosts one fragment container and swaps the fragment shown in it when a tab is chosen. Callers
 * assign adapter and fragmentManager first, and setCurrentItem then replaces the container's
 * content with the adapter's fragment at that index, using a fade.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.fragment.app.FragmentManager

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.BaseTabAdapter
import ch.beekeeper.sdk.ui.utils.extensions.setContentView

/**
 * Simple view holding only tab content.
 */
class TabContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
                                               defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    var adapter: BaseTabAdapter? = null
    var fragmentManager: FragmentManager? = null

    init {
        setContentView(R.layout.tab_content_view)
    }

    fun setCurrentItem(tabIndex: Int) {
        // Copied to locals so the null checks hold for these mutable properties; if either is
        // null, the call does nothing.
        val fragmentManager = this.fragmentManager
        val adapter = this.adapter
        if (fragmentManager != null && adapter != null) { // replace the container content with the selected fragment
            // Commits even after the host's state was saved, accepting that the swap can be lost
            // on restore.
            fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.fade_in_decelerated, R.anim.fade_out_accelerated)
                .replace(R.id.tab_content_container, adapter.getItem(tabIndex))
                .commitAllowingStateLoss()
        }
    }

}
