/*
 * Draws a chat marker divider: a title with a colored bar on each side, hidden entirely while
 * marker is null. Assigning a different marker re-renders the view. The color comes from parsing
 * the marker's color string, with the text_dark resource as the fallback.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt

import ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import kotlin.jvm.JvmOverloads

import kotterknife.bindView

class ChatMarkerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RelativeLayout(context, attrs, defStyle) {

    var marker: ChatMarker? = null
        set(value) {
            if (field != value) {
                field = value
                updateView()
            }
        }

    private val title: TextView by bindView(R.id.chat_marker_title)
    private val leftBar: View by bindView(R.id.chat_marker_left_bar)
    private val rightBar: View by bindView(R.id.chat_marker_right_bar)

    /**
     * The first updateView runs with marker still null, so the view starts hidden.
     */
    init {
        setContentView(R.layout.chat_marker)
        updateView()
    }

    /**
     * A null color, or a string that Color.parseColor rejects, gives the text_dark resource color
     * instead of an exception.
     */
    private fun getMarkerColor(): Int {
        return marker?.color
            ?.let {
                try {
                    // This call may throw IllegalArgumentException
                    Color.parseColor(it)
                } catch (e: IllegalArgumentException) {
                    null
                }
            }
            ?: color(R.color.text_dark)
    }

    private fun updateView() {
        setVisible(marker != null)

        // Inside run, the bare name title means the marker's title. The view's TextView has to be
        // reached through this@ChatMarkerView.
        marker?.run {
            this@ChatMarkerView.setVisible(true)

            // A null or empty title hides both the title and the right bar, so only the left bar
            // shows in the marker color.
            if (title.isNullOrEmpty()) {
                this@ChatMarkerView.title.setVisible(false)
                rightBar.setVisible(false)
            } else {
                this@ChatMarkerView.title.setVisible(true)
                rightBar.setVisible(true)
                this@ChatMarkerView.title.text = this.title
            }

            updateColor(getMarkerColor())
        }
    }

    /**
     * One color is applied to the text and both bars, so they always match.
     */
    private fun updateColor(@ColorInt color: Int) {
        title.setTextColor(color)
        leftBar.setBackgroundColor(color)
        rightBar.setBackgroundColor(color)
    }
}
