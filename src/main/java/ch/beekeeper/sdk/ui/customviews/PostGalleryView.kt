package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout

import androidx.core.view.GestureDetectorCompat

import ch.beekeeper.sdk.ui.utils.extensions.children
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

/**
 * Extended [HorizontalScrollView] that implements navigation logic for [PostGalleryAdapter].
 */
class PostGalleryView
/**
 * Constructor
 *
 * @param context valid Context instance
 * @param attrs attribute set
 */
@JvmOverloads constructor(context: Context, attrs: AttributeSet) : HorizontalScrollView(context, attrs) {
    // Set while a horizontal drag cannot scroll this view, so onTouchEvent returns false and the
    // parent receives the gesture. It is reset on every ACTION_DOWN.
    private var allowParentScrolling: Boolean = false

    private var itemWidth: Int = 0
    private var prevScrollX: Float = 0.toFloat()
    private var prevScrollY: Float = 0.toFloat()
    private var activeItem: Int = 0
    // Minimum drag distance in pixels that turns the page. It is itemWidth / 10, so an itemWidth
    // of 900 gives 90.
    private var minFactor: Int = 0

    val imageCount: Int
        get() = adapter?.count ?: 0

    private var adapter: PostGalleryAdapter? = null

    // Indexes of children that currently hold a photo. updateImages uses it to avoid loading a
    // photo twice.
    private val hasImage = HashSet<Int>()

    private val container: LinearLayout
    private val flingDetector: GestureDetectorCompat

    init {
        layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        clipChildren = false
        clipToPadding = false
        container = LinearLayout(context)
        container.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        addView(container)
        flingDetector = GestureDetectorCompat(context, GalleryGestureListener())
    }

    /**
     * A method that registers a [PostGalleryAdapter] with this view.
     *
     * @param adapter PostGalleryAdapter instance
     */
    fun setAdapter(adapter: PostGalleryAdapter?) {
        if (this.adapter == adapter) {
            return
        }
        this.adapter = adapter
        adapter?.apply {
            // Forgetting loaded indexes makes the next layout reapply photos to the changed data.
            // The layout request also rebuilds the children in onMeasure.
            this.dataChangedListener = {
                hasImage.clear()
                if (!isLayoutRequested) {
                    requestLayout()
                }
            }
        }
        this.adapter?.let { activeItem = it.currentItem }
        hasImage.clear()
    }

    /**
     * Measure child views on the horizontal axis
     *
     * @param widthMeasureSpec width measure spec
     * @param heightMeasureSpec height measure spec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        adapter?.also {
            // Surplus children are cleared and hidden rather than removed, so they can be reused
            // if the count grows again.
            for (i in it.count until container.childCount) {
                val cardView = container.getChildAt(i) as MediumCardView
                adapter!!.clearView(cardView)
                container.getChildAt(i).setVisible(false)
            }
            for (i in 0 until adapter!!.count) {
                var cardView = if (i < container.childCount) {
                    val childAt = container.getChildAt(i)
                    childAt.setVisible(true)
                    childAt
                } else null
                // A null view asks the adapter for a new one, which is then appended. An existing
                // child is reused in place.
                val imageView = adapter!!.getItemView(cardView as MediumCardView?)
                if (cardView == null) {
                    container.addView(imageView)
                }
            }
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    /**
     * Called from layout when this view should assign a size and position to each of its children.
     *
     * @param changed This is a new size or position for this view
     * @param l Left position, relative to parent
     * @param t Top position, relative to parent
     * @param r Right position, relative to parent
     * @param b Bottom position, relative to parent
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        // Reading the position from the adapter on every layout keeps the current item after
        // relayouts. scrollTo jumps there without animation.
        adapter?.also { activeItem = it.currentItem }
        scrollTo(activeItem * itemWidth, 0)
        updateImages(activeItem)
    }

    /**
     * Set helper values for image swipe mechanism.
     *
     * @param itemWidth width of the view that displays a single item
     */

    fun setItemWidth(itemWidth: Int) {
        this.itemWidth = itemWidth
        // The padding centers one item in the view. A measuredWidth of 1080 with an itemWidth of
        // 900 gives 90 on each side. The result depends on the view already having been measured.
        val margin = (measuredWidth - itemWidth) / 2
        minFactor = itemWidth / SWIPE_PAGE_ON_FACTOR
        setPadding(margin, paddingTop, margin, paddingBottom)
    }

    /**
     * Add touch event handling logic to the views.
     *
     * @param event touch event
     * @return true, if touch event was handled
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (allowParentScrolling) {
            return false
        }

        // The detector sees every event. After a fling has paged, ACTION_UP only snaps, because
        // scrollToActiveItem(0f) leaves the index unchanged.
        val flingHandled = flingDetector.onTouchEvent(event)
        val x = event.x.toInt()

        return when (event.actionMasked) {
            MotionEvent.ACTION_UP -> {
                // prevScrollX is the ACTION_DOWN position recorded in onInterceptTouchEvent. A
                // leftward drag gives a negative diff, which moves to the next item.
                val diff = x - prevScrollX
                if (Math.abs(diff) > minFactor && !flingHandled) {
                    scrollToActiveItem(diff)
                } else {
                    scrollToActiveItem(0f)
                }
                true
            }
            else -> super.onTouchEvent(event)
        }
    }

    /**
     * Intercept touch event detection.
     *
     * @param ev touch event
     * @return true if it should be intercepted
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                prevScrollX = ev.x
                prevScrollY = ev.y
                allowParentScrolling = false

                super.onInterceptTouchEvent(ev)
            }
            MotionEvent.ACTION_MOVE -> {
                val diffX = ev.x - prevScrollX
                val diffY = ev.y - prevScrollY
                // Gestures that are mostly vertical, or have no horizontal movement, get the
                // default handling.
                if (diffX == 0f || Math.abs(diffX) <= Math.abs(diffY)) {
                    super.onInterceptTouchEvent(ev)
                } else {
                    val child = getChildAt(0)
                    val horizontalScrollable = child.width > width
                    if (!horizontalScrollable) {
                        allowParentScrolling = true
                        return false
                    }

                    // A drag that pushes past either edge goes to the parent. That is a leftward
                    // drag at the right end, or a rightward drag at the left end.
                    val rightBound = scrollX + width >= child.width
                    val leftBound = scrollX <= 0
                    if (diffX < 0 && rightBound || diffX > 0 && leftBound) {
                        allowParentScrolling = true
                        false
                    } else {
                        allowParentScrolling = false
                        super.onInterceptTouchEvent(ev)
                    }
                }
            }
            else -> super.onInterceptTouchEvent(ev)
        }
    }

    // Moves one item forward for a negative diff, one item back for a positive diff, then snaps to it
    private fun scrollToActiveItem(diff: Float) {
        var imageCount = adapter?.count ?: 0
        // Both checks keep activeItem within 0..count-1. With a count of 0 it never moves.
        if (diff < 0 && activeItem < imageCount - 1) {
            activeItem += 1
        }
        if (diff > 0 && activeItem > 0) {
            activeItem -= 1
        }
        adapter?.apply { currentItem = activeItem }
        // With activeItem 2 and itemWidth 900, this scrolls to 1800.
        smoothScrollTo(activeItem * itemWidth, 0)
        updateImages(activeItem)
    }

    // Loads photos for the items around the given position and clears all others
    private fun updateImages(position: Int) {
        adapter?.apply {
            // Photos are kept for one item before and two after. Position 3 of 10 keeps items
            // 2..5. With a count of 0 the range is empty.
            val min = Math.max(position - 1, 0)
            val max = Math.min(position + 2, count - 1)
            for (i in min..max) {
                if (!hasImage.contains(i)) {
                    val imageView = container.getChildAt(i) as MediumCardView
                    adapter!!.applyPhotoToView(imageView, i)
                    hasImage.add(i)
                }
            }
            // Photos outside the window are cleared, so no more than four items hold one at a
            // time.
            val iterator = hasImage.iterator()
            while (iterator.hasNext()) {
                val item = iterator.next()
                if (item >= min && item <= max) { continue }
                val mediumCardView = container.getChildAt(item) as MediumCardView
                adapter!!.clearView(mediumCardView)
                iterator.remove()
            }
        }
    }


    fun clearBitmaps() {
        if (adapter == null) {
            return
        }
        // Hidden surplus children are cleared too. Resetting hasImage lets the next updateImages
        // reload.
        container.children.forEach { adapter!!.clearView(it as MediumCardView) }
        hasImage.clear()
    }

    /**
     * [GestureDetector.SimpleOnGestureListener] that provides gesture listener logic.
     */
    private inner class GalleryGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            var handled = false
            // velocityX is in pixels per second. A leftward fling is negative and moves to the
            // next item, matching the drag direction.
            if (Math.abs(velocityX) > FLING_THRESHOLD) {
                scrollToActiveItem(velocityX)
                handled = true
            }
            return handled
        }
    }

    companion object {
        private const val SWIPE_PAGE_ON_FACTOR = 10
        private const val FLING_THRESHOLD = 3000
    }
}
