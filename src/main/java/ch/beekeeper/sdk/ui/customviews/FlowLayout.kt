/*
 * Lays out views supplied by a FlowLayoutAdapter from left to right, and starts a new line
 * whenever the next view would cross the right padding. Measuring also builds the children:
 * onMeasure trims surplus views and asks the adapter for each item view, reusing the existing
 * child at the same index. In single-line mode it swaps the first view that overflows for an
 * abbreviation view and drops everything after it. onLayout then repeats the same wrapping walk to
 * place the measured children, and can stretch the abbreviation and the tail view to the end of
 * their line. Adapter data changes are merged into one posted requestLayout.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import ch.beekeeper.sdk.ui.adapters.FlowLayoutAdapter
import io.reactivex.disposables.Disposable

/**
 * Arranges the adapter's items automatically into multiple lines. Items are put into
 * lines that they fit into the available width.
 */
open class FlowLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0)
    : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * Gap added after every item on a line, while paddingVertical is the gap between lines; both
     * are separate from the view's own padding.
     */
    var paddingHorizontal = 0
    var paddingVertical = 0

    /**
     * One shared instance, so that removeCallbacks can cancel a pending request before a new one
     * is posted.
     */
    private val requestLayout = Runnable { requestLayout() }
    private var subscription: Disposable? = null

    /**
     * Created from the adapter the first time a single-line row overflows, then kept and reused on
     * later passes.
     */
    var abbreviationView: View? = null

    var tailView: View? = null
    var stretchTailView = false

    /**
     * Disposing first stops the old adapter's change stream from triggering layouts; a null
     * adapter leaves no subscription.
     */
    open var adapter: FlowLayoutAdapter? = null
        set(value) {
            subscription?.dispose()
            field = value
            subscription = field?.onDataChanged?.subscribe { onDataChanged() }
        }

    var singleLine = false

    /**
     * Adapter items plus one slot for the tail view; removeSurplus trims the children down to this
     * number.
     */
    val count: Int
        get() = (adapter?.count ?: 0) + if (tailView != null) 1 else 0

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if ((adapter == null || adapter!!.count == 0) && tailView == null) {
            setMeasuredDimension(0, 0)
            return
        }

        var w = paddingLeft
        var h = paddingTop
        // Under an exact spec this is the given width, an unspecified spec gives 100, and an
        // at-most spec gives the smaller of 100 and the limit; it also becomes the measured width.
        val maxWidth = View.resolveSize(100, widthMeasureSpec)
        var maxItemHeight = 0

        removeSurplus()
        // Any abbreviation left from an earlier pass is dropped, so each measure starts from the
        // adapter's views.
        removeView(abbreviationView)

        addViews()

        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)

            if (child.visibility == GONE) {
                continue
            }

            child.measure(
                    getChildMeasureSpec(
                            widthMeasureSpec,
                            paddingLeft + paddingRight,
                            child.layoutParams.width),
                    getChildMeasureSpec(
                            heightMeasureSpec,
                            paddingTop + paddingBottom,
                            child.layoutParams.height))

            val childWidth = child.measuredWidth
            val childHeight = child.measuredHeight
            // Height of the current line without this child; if this child wraps, it is the height
            // of the line just finished.
            val lineHeight = maxItemHeight
            maxItemHeight = maxItemHeight.coerceAtLeast(childHeight)

            // Example: maxWidth 300, paddingRight 10, w 200 and a child 100 wide give 310 > 300,
            // so the child wraps to a new line, or is truncated in single-line mode.
            if (childWidth + w + paddingRight > maxWidth) {
                if (singleLine) {
                    removeView(child)

                    if (abbreviationView == null) {
                        abbreviationView = adapter!!.getAbbreviationView(this)
                    }

                    // The abbreviation takes the index of the child that overflowed, and the loop
                    // below drops every later child.
                    addView(abbreviationView, i)

                    // The child count is re-read on every pass while views are removed
                    val j = i + 1
                    while (j < getChildCount()) {
                        removeViewAt(j)
                    }

                    abbreviationView!!.measure(
                            getChildMeasureSpec(
                                    widthMeasureSpec,
                                    paddingLeft + paddingRight,
                                    abbreviationView!!.layoutParams.width),
                            getChildMeasureSpec(
                                    heightMeasureSpec,
                                    paddingTop + paddingBottom,
                                    abbreviationView!!.layoutParams.height))

                    val abbreviationWidth = abbreviationView!!.measuredWidth
                    maxItemHeight = maxItemHeight.coerceAtLeast(abbreviationView!!.measuredHeight)

                    // If even the abbreviation does not fit and i is above 1, the preceding child
                    // is removed. Otherwise the first child's layout width is set to leave room:
                    // maxWidth 300, abbreviation 60, side paddings of 10 and paddingHorizontal 8
                    // give 212.
                    if (w + abbreviationWidth + paddingRight > maxWidth) {
                        if (i > 1) {
                            val lastVisibleChild = getChildAt(i - 1)
                            removeView(lastVisibleChild)
                        } else {
                            val firstChild = getChildAt(0)
                            firstChild.layoutParams.width = maxWidth - abbreviationWidth - paddingLeft - paddingRight - paddingHorizontal
                            firstChild.measure(
                                    getChildMeasureSpec(
                                            widthMeasureSpec,
                                            paddingLeft + paddingRight,
                                            firstChild.layoutParams.width),
                                    getChildMeasureSpec(
                                            heightMeasureSpec,
                                            paddingTop + paddingBottom,
                                            firstChild.layoutParams.height))
                        }
                    }

                    // Measuring stops here, because no children remain after the abbreviation.
                    break
                } else {
                    w = paddingLeft
                    // The new line starts lineHeight plus the line gap further down, and its
                    // height begins at this child's height.
                    h += lineHeight + paddingVertical
                    maxItemHeight = childHeight
                }
            }

            w += childWidth + paddingHorizontal
        }

        // Total height is the top of the last line plus that line's tallest item and the bottom
        // padding.
        val measuredHeight = View.resolveSize(h + maxItemHeight + paddingBottom, heightMeasureSpec)
        setMeasuredDimension(maxWidth, measuredHeight)
    }

    /**
     * Offers the existing child at each adapter position to the adapter for reuse, leaving out the
     * tail slot at the end. The returned view is inserted only when no child was offered at that
     * position.
     */
    private fun addViews() {
        val count = adapter?.count ?: 0

        for (i in 0 until count) {
            val currentView: View? =
                    if (i < childCount - if (tailView != null) 1 else 0) {
                        getChildAt(i)
                    } else {
                        null
                    }

            val newView = adapter!!.getItemView(currentView, this, i)

            if (currentView == null) {
                addView(newView, i)
            }
        }
    }

    /**
     * Removes views from the end until childCount no longer exceeds count, skipping the last child
     * when a tail view is set.
     */
    private fun removeSurplus() {
        while (count < childCount) {
            removeViewAt(childCount - 1 - if (tailView != null) 1 else 0)
        }
    }

    /**
     * Repeats onMeasure's wrapping walk against the final width and places each visible child at
     * its measured size.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        var w = paddingLeft
        var h = paddingTop
        val width = right - left
        var maxItemHeight = 0

        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)

            if (child.visibility == GONE) {
                continue
            }

            var childWidth = child.measuredWidth
            var childHeight = child.measuredHeight
            val lineHeight = maxItemHeight
            maxItemHeight = maxItemHeight.coerceAtLeast(childHeight)

            // The abbreviation never wraps; it fills the rest of the line and takes the tallest
            // height of the line so far.
            if (child == abbreviationView) {
                childWidth = width - w - paddingRight
                childHeight = maxItemHeight
            } else if (w + childWidth + paddingRight > width) {
                w = paddingLeft
                h += lineHeight + paddingVertical
                maxItemHeight = childHeight
            }

            // A stretched tail reaches the right padding; when it is not at the start of a line, w
            // first grows by one more paddingHorizontal.
            if (child == tailView && stretchTailView) {
                if (w > paddingLeft) {
                    w += paddingHorizontal
                }

                childWidth = width - w - paddingRight
            }

            child.layout(w, h, w + childWidth, h + childHeight)
            w += childWidth + paddingHorizontal
        }
    }

    /**
     * Cancelling before posting merges several changes that arrive before the posted runnable runs
     * into a single requestLayout.
     */
    private fun onDataChanged() {
        synchronized(this) {
            removeCallbacks(requestLayout)
            post(requestLayout)
        }
    }

}
