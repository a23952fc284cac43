package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.setContentView

import kotterknife.bindView

/**
 * A draggable handle at the side of a RecyclerView. Dragging it scrolls the list to the matching
 * position and, when showBubble is set and the adapter is a BubbleTextGetter, shows a bubble with
 * the text for that position, such as the first letter of a name. While the list scrolls on its
 * own, the handle follows it.
 */
class FastScroller @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Implemented by adapters that can name the section of a position.
     */
    interface BubbleTextGetter {
        fun getTextToShowInBubble(position: Int): String
    }

    /**
     * Implemented by adapters whose rows may be grouped alphabetically; the bubble is only shown
     * for those that are.
     */
    interface Alphabetical {
        var isShowAlphabet: Boolean
    }

    private val bubble: TextView by bindView(R.id.fast_scroller_bubble)
    private val handle: View by bindView(R.id.fast_scroller_handle)

    private val bubbleBackground = GradientDrawable()
    private val handleBackground = GradientDrawable()

    private var isDragging = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // While dragging, the handle follows the finger instead.
            if (!isDragging) {
                updateBubbleHandlePosition()
            }
        }
    }

    /**
     * The list this scroller drives. Setting another list moves the scroll listener over to it.
     */
    var recyclerView: RecyclerView? = null
        set(value) {
            field?.removeOnScrollListener(scrollListener)
            field = value
            value?.addOnScrollListener(scrollListener)
        }

    var handleColor: Int = 0
        set(value) {
            field = value
            handleBackground.setColor(value)
        }

    var showBubble: Boolean = false

    init {
        orientation = HORIZONTAL
        clipChildren = false
        setContentView(R.layout.fast_scroller)

        bubbleBackground.cornerRadius = resources.displayMetrics.density * BUBBLE_CORNER_RADIUS_DP
        handleBackground.cornerRadius = resources.displayMetrics.density * HANDLE_CORNER_RADIUS_DP
        bubble.background = bubbleBackground
        handle.background = handleBackground

        bubble.visibility = View.INVISIBLE
    }

    fun setBubbleColors(backgroundColor: Int, textColor: Int) {
        bubbleBackground.setColor(backgroundColor)
        bubble.setTextColor(textColor)
    }

    /**
     * Moves the handle, and the bubble with it, to match the list's current scroll position.
     */
    fun updateBubbleHandlePosition() {
        val list = recyclerView ?: return
        val offset = list.computeVerticalScrollOffset()
        val extent = list.computeVerticalScrollExtent()
        val range = list.computeVerticalScrollRange()
        // A list that fits on screen has nothing to scroll, so the handle stays at the top.
        val proportion = if (range > extent) offset.toFloat() / (range - extent) else 0f
        setBubbleAndHandlePosition(proportion * height)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Only touches on the handle's column start a drag.
                if (event.x < handle.x - handle.paddingLeft) {
                    return false
                }
                isDragging = true
                handle.isSelected = true
                showBubbleIfAvailable()
                scrollTo(event.y)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                if (isDragging) {
                    scrollTo(event.y)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (isDragging) {
                    isDragging = false
                    handle.isSelected = false
                    bubble.visibility = View.INVISIBLE
                    return true
                }
            }
        }
        return super.onTouchEvent(event)
    }

    private fun showBubbleIfAvailable() {
        if (showBubble && recyclerView?.adapter is BubbleTextGetter) {
            bubble.visibility = View.VISIBLE
        }
    }

    private fun scrollTo(y: Float) {
        setBubbleAndHandlePosition(y)
        setRecyclerViewPosition(y)
    }

    private fun setRecyclerViewPosition(y: Float) {
        val list = recyclerView ?: return
        val itemCount = list.adapter?.itemCount ?: return
        if (itemCount == 0 || height == 0) return

        // The top of the scroller is the first item and the bottom the last. For example, 100 items
        // and a touch at 50% go to position 49.
        val proportion = when {
            handle.y == 0f -> 0f
            handle.y + handle.height >= height - TRACK_SNAP_TOLERANCE -> 1f
            else -> y / height
        }
        val position = clamp((proportion * itemCount).toInt(), 0, itemCount - 1)
        list.scrollToPosition(position)

        (list.adapter as? BubbleTextGetter)?.let {
            bubble.text = it.getTextToShowInBubble(position)
        }
    }

    private fun setBubbleAndHandlePosition(y: Float) {
        val handleHeight = handle.height
        // The handle is centred on y but never leaves the track.
        handle.y = clamp((y - handleHeight / 2).toInt(), 0, height - handleHeight).toFloat()
        val bubbleHeight = bubble.height
        // The bubble sits just above the handle, as long as there is room for it.
        bubble.y = clamp((y - bubbleHeight).toInt(), 0, height - bubbleHeight - handleHeight / 2).toFloat()
    }

    private fun clamp(value: Int, min: Int, max: Int) = Math.min(Math.max(min, value), Math.max(min, max))

    companion object {
        private const val BUBBLE_CORNER_RADIUS_DP = 24f
        private const val HANDLE_CORNER_RADIUS_DP = 4f
        private const val TRACK_SNAP_TOLERANCE = 1
    }
}
