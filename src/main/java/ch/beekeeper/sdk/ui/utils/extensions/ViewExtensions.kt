/*
 * Small Android view helpers: toggling and reading visibility, checking whether a view lies fully
 * inside the display, listing and inflating children, showing or hiding the soft keyboard, turning
 * a Realm change set into RecyclerView adapter notifications, scrolling a list to the top and
 * padding an app bar under the status bar. Each function stands alone with no shared state.
 */
package ch.beekeeper.sdk.ui.utils.extensions

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.ui.utils.ViewUtils
import com.google.android.material.appbar.AppBarLayout
import io.realm.OrderedCollectionChangeSet

val View.visible
    get() = visibility == View.VISIBLE

/**
 * Hiding uses GONE, not INVISIBLE, so the view also gives up its layout space; visibility is
 * written only when it actually changes.
 */
fun View.setVisible(value: Boolean) {
    val newVisibility = if (value) View.VISIBLE else View.GONE
    if (visibility != newVisibility) {
        visibility = newVisibility
    }
}

/**
 * True only when the global visible rect lies within (0,0) to (widthPixels,heightPixels), e.g. a
 * right edge of 1100 on a 1080-wide display gives false.
 */
fun View.isOnScreen(): Boolean {
    val rect = Rect()
    getGlobalVisibleRect(rect)
    if (rect.left >= 0 && rect.top >= 0) {
        val metrics: DisplayMetrics = resources.displayMetrics
        if (rect.right <= metrics.widthPixels && rect.bottom <= metrics.heightPixels) {
            return true
        }
    }
    return false
}

val ViewGroup.children: List<View>
    get() = (0 until childCount).map { getChildAt(it) }

fun ViewGroup.setContentView(@LayoutRes layoutResource: Int): View {
    // Because this group is passed as root, the layout is attached to it and the returned View is
    // this group, not the inflated child.
    return View.inflate(context, layoutResource, this)
}

// Soft keyboard

fun View.showSoftKeyboard() {
    try {
        requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    } catch (t: Throwable) {
        // Any failure, such as a failed cast of the system service, is logged instead of thrown;
        // hideSoftKeyboard below does the same.
        Logging.exception(javaClass.name, t)
    }

}

fun View.hideSoftKeyboard() {
    try {
        clearFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(this.windowToken, 0)
    } catch (t: Throwable) {
        Logging.exception(javaClass.name, t)
    }
}

// RecyclerView

fun RecyclerView.Adapter<RecyclerView.ViewHolder>.handleChangeSet(changeSet: OrderedCollectionChangeSet?, scrollOnInsertion: Boolean = false, indexToPosition: (Int) -> Int = { it }) {
    // A null change set falls through to a full refresh.
    if (changeSet != null) {
        // With scrollOnInsertion, any insertion forces a full refresh instead of ranged
        // notifications.
        if (scrollOnInsertion && changeSet.insertionRanges.isNotEmpty()) {
            notifyDataSetChanged()
        } else {
            // Deletions run last range first so earlier start indices stay valid, e.g. ranges at 2
            // and 5 notify 5 before 2; indexToPosition maps collection indices to adapter
            // positions, e.g. { it + 1 } for a header row.
            changeSet.deletionRanges.reversed().forEach {
                notifyItemRangeRemoved(indexToPosition(it.startIndex), it.length)
            }
            changeSet.insertionRanges.forEach {
                notifyItemRangeInserted(indexToPosition(it.startIndex), it.length)
            }
            changeSet.changeRanges.forEach {
                notifyItemRangeChanged(indexToPosition(it.startIndex), it.length)
            }
        }
    } else {
        notifyDataSetChanged()
    }
}

fun RecyclerView.scrollToTop(smooth: Boolean = false) {
    if (smooth) {
        smoothScrollToPosition(0)
    } else {
        scrollToPosition(0)
    }
}

// Misc

fun AppBarLayout.setupForTransparentStatusBar() {
    // On API 21 and up the top padding equals the status bar height, and left, right and bottom
    // padding are reset to 0.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Add padding (same height as status bar)
        setPadding(0, ViewUtils.getStatusBarHeight(context), 0, 0)
    }
}
