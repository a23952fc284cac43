/*
 * A progress bar whose color comes from injected BeekeeperColors, chosen by a colorType attribute
 * read from XML. The init block injects colors, reads colorType, then calls updateColor.
 * updateColor asks getColor for the themed color and stores it. An indeterminate bar gets a new
 * rounded circular drawable in that color; a determinate one loads a circle drawable and tints it.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Build
import android.util.AttributeSet
import android.widget.ProgressBar

import androidx.core.graphics.drawable.DrawableCompat

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.drawable

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable

import javax.inject.Inject

class ThemedCircularProgressBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ProgressBar(context, attrs, android.R.attr.progressBarStyleHorizontal) {
    @Inject
    lateinit var colors: BeekeeperColors
    /**
     * Stays 0, the link type, when no attributes are given or the attribute is absent.
     */
    private var colorType: Int = 0
    /**
     * Last color applied; updateColor skips all work when the new color matches it.
     */
    private var color: Int = 0

    init {
        injectDependencies(context)

        if (attrs != null) {
            val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.ThemedCircularProgressBar, 0, 0)
            try {
                colorType = typedArray.getInt(R.styleable.ThemedCircularProgressBar_colorType, COLOR_TYPE_LINK)
            } finally {
                typedArray.recycle()
            }
        }

        updateColor()
    }

    private fun updateColor() {
        val newColor = getColor()
        if (newColor == color) {
            return
        }

        color = newColor
        // Read here, so the kind of drawable follows the indeterminate setting in force during
        // construction.
        if (isIndeterminate) {
            val builder = CircularProgressDrawable.Builder(context).color(color).sweepSpeed(1f)
            val circularProgressDrawable = builder.strokeWidth(context.resources.getDimension(R.dimen.progress_spinner_stroke)).style(CircularProgressDrawable.Style.ROUNDED).build()
            indeterminateDrawable = circularProgressDrawable
        } else {
            progressDrawable = context.drawable(R.drawable.progress_indicator_circle)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                DrawableCompat.setTint(progressDrawable, color)
            } else {
                // Older releases use a color filter on a mutated copy, so other users of the same
                // drawable resource keep their look.
                progressDrawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN)
            }
        }
    }

    private fun getColor(): Int {
        // Unknown type values fall back to the link color, the same as type 0.
        return when (colorType) {
            COLOR_TYPE_LINK -> colors.link
            COLOR_TYPE_MAIN -> colors.main
            COLOR_TYPE_MAIN_CONTRAST -> colors.mainContrast
            // if the link contrast color is black use the link color, otherwise use white
            COLOR_TYPE_LINK_ON_BLACK -> if (colors.linkContrast == Color.BLACK) colors.link else Color.WHITE
            else -> colors.link
        }
    }

    companion object {
        private val COLOR_TYPE_LINK = 0
        private val COLOR_TYPE_MAIN = 1
        private val COLOR_TYPE_MAIN_CONTRAST = 2
        private val COLOR_TYPE_LINK_ON_BLACK = 4
    }
}
