/*
 * A panel that inflates a layout with an icon, a title and a body text, fills them from the src,
 * title and text XML attributes, and consumes every touch it receives. Without attributes both
 * texts are cleared and the icon keeps whatever the layout defines.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.StringRes

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.setContentView

import kotterknife.bindView

class Illustration @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr) {

    private val iconView: ImageView by bindView(R.id.illustration_icon)

    private val titleView: TextView by bindView(R.id.illustration_title)

    private val textView: TextView by bindView(R.id.illustration_text)

    init {
        setContentView(R.layout.customview_illustration)

        // Values are read by their position in ATTRIBUTE_IDS. A missing src leaves the layout's
        // icon untouched, while a missing title or text becomes null and clears that view.
        attrs?.let {
            val array = context.obtainStyledAttributes(it, ATTRIBUTE_IDS)
            try {
                array.getDrawable(ATTRIBUTE_IDS.indexOf(android.R.attr.src))?.let {
                    setIcon(it)
                }
                setTitle(array.getText(ATTRIBUTE_IDS.indexOf(android.R.attr.title)))
                setText(array.getText(ATTRIBUTE_IDS.indexOf(android.R.attr.text)))
            } finally {
                array.recycle()
            }
        } ?: run {
            setTitle(null)
            setText(null)
        }
    }

    fun setIcon(icon: Drawable) {
        iconView.setImageDrawable(icon)
    }

    /**
     * Because super.onTouchEvent is never called, the framework's own click handling does not run,
     * so click listeners set on this view are not triggered by touches.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // don't pass on touch events
        return true
    }

    fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    fun setText(text: CharSequence?) {
        textView.text = text
    }

    /**
     * The string resource overloads resolve the id and then reuse the CharSequence setters.
     */
    fun setTitle(@StringRes title: Int) {
        setTitle(context.getString(title))
    }

    fun setText(@StringRes text: Int) {
        setText(context.getString(text))
    }

    companion object {
        private val ATTRIBUTE_IDS = intArrayOf(
                android.R.attr.src,
                android.R.attr.text,
                android.R.attr.title
        )
    }

}
