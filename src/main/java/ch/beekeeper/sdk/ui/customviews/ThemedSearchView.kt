/*
 * A SearchView that recolors its child views once, during construction, with the injected
 * mainContrast color. Icons get a color filter, text gets that color, and hints get an
 * alpha-adjusted variant.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import androidx.core.view.children
import javax.inject.Inject

class ThemedSearchView : SearchView {

    @Inject
    lateinit var colors: BeekeeperColors

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        injectDependencies(context)
        applyColors(this, colors.mainContrast, ColorUtils.adjustAlpha(colors.mainContrast, 0.45f))
    }

    /**
     * Walks the view tree depth first and recurses into nested ViewGroups, so text fields at any
     * depth get both text and hint colors. Views added after construction stay untouched.
     */
    private fun applyColors(viewGroup: ViewGroup, color: Int, hintColor: Int) {
        for (childView in viewGroup.children) {
            when (childView) {
                is ImageView -> childView.setColorFilter(color)
                is TextView -> {
                    childView.setTextColor(color)
                    childView.setHintTextColor(hintColor)
                }
                is ViewGroup -> applyColors(childView, color, hintColor)
            }
        }
    }
}
