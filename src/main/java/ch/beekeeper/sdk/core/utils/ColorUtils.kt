/*
 * Small helpers that transform packed ARGB color ints by darkening, setting alpha and inverting.
 */
package ch.beekeeper.sdk.core.utils

import android.graphics.Color
import kotlin.math.max
import androidx.core.graphics.ColorUtils as AndroidXColorUtils

object ColorUtils {

    val transparentStatusBarColor = adjustAlpha(Color.BLACK, 0.2f)

    fun darken(color: Int, factor: Float): Int {
        if (factor < 0) throw IllegalArgumentException("The factor argument must be greater than 0")
        val hsl = FloatArray(3)
        AndroidXColorUtils.colorToHSL(color, hsl)
        // Lightness is scaled by 1 - factor and floored at zero, so factor 0.25 turns lightness
        // 0.8 into 0.6, and any factor of 1 or more gives black.
        hsl[2] = max(hsl[2] * (1f - factor), 0f)
        return AndroidXColorUtils.HSLToColor(hsl)
    }

    fun adjustAlpha(color: Int, factor: Float): Int {
        // Alpha comes from the factor alone and ignores the input alpha: 0.2 gives round(51.0) =
        // 51.
        val alpha = Math.round(255 * factor)
        val red = Color.red(color)
        val green = Color.green(color)
        val blue = Color.blue(color)

        return Color.argb(alpha, red, green, blue)
    }

    /**
     * Flipping the low 24 bits inverts red, green and blue while alpha is kept.
     */
    fun invertContrastColor(color: Int): Int = color xor 0x00ffffff

}
