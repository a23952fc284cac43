/*
 * A selectable option button that inflates its own layout and restyles itself whenever its
 * selected state is set. Construction injects the colors first, then inflates the layout so the
 * bound child views exist, then forces the unselected style. setSelected reads both the injected
 * colors and those child views, so it must not run before both steps are done.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis

import javax.inject.Inject

import kotterknife.bindView

class InputOptionsButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var colors: BeekeeperColors

    private val container: FrameLayout by bindView(R.id.button_container)

    private val mainText: TextView by bindView(R.id.button_text)

    private val secondaryText: TextView by bindView(R.id.button_text_secondary)

    /**
     * Resolved on first use, which is the unselected styling run from init.
     */
    private val buttonTextColor: Int by lazy { color(R.color.input_options_button_text) }

    init {
        injectDependencies(context)
        setContentView(R.layout.input_options_button)

        // Goes through the setSelected override below, so a new button starts with the plain
        // background, the default text color and the secondary text hidden.
        isSelected = false
    }

    fun setText(text: CharSequence) {
        mainText.text = text.wrapEmojis(context)
    }

    override fun setSelected(selected: Boolean) {
        if (selected) {
            container.setBackgroundResource(R.drawable.input_options_button_selected)
            container.background.setColorFilter(colors.link, PorterDuff.Mode.SRC_ATOP)

            mainText.setTextColor(colors.linkContrast)
            secondaryText.setTextColor(colors.linkContrast)
            secondaryText.setVisible(true)
        } else {
            container.setBackgroundResource(R.drawable.input_options_button)
            mainText.setTextColor(buttonTextColor)
            secondaryText.setVisible(false)
        }
    }
}
