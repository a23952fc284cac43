/*
 * Stateless helpers for views: a recoloring filter, click listeners with a theme ripple
 * background, and lookups of theme attributes, AttributeSet values and the status bar height.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.util.AttributeSet
import android.view.View
import androidx.annotation.AttrRes
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.dimen

object ViewUtils {

    fun replaceAllColorsButWhiteFilter(newColor: Int): ColorMatrixColorFilter {
        val r = Color.red(newColor) / 255f
        val g = Color.green(newColor) / 255f
        val b = Color.blue(newColor) / 255f
        val a = Color.alpha(newColor) / 255f
        // Each color channel c becomes c*(1-k)+255*k, with k the new color's channel fraction.
        // White (255) stays 255 and black (0) becomes newColor: for red (255,0,0), red output is
        // always 255 and green passes unchanged. Alpha is scaled by the new color's alpha.
        val colorMatrix = floatArrayOf(
                1 - r, 0f, 0f, 0f, 255 * r,
                0f, 1 - g, 0f, 0f, 255 * g,
                0f, 0f, 1 - b, 0f, 255 * b,
                0f, 0f, 0f, a, 0f
        )
        return ColorMatrixColorFilter(ColorMatrix(colorMatrix))
    }

    @JvmOverloads
    fun setOnClickListener(view: View, listener: ((View) -> Unit)?, borderless: Boolean = false) {
        // A null listener clears the background as well as clickability.
        if (listener == null) {
            view.background = null
            view.setOnClickListener(null)
            view.isClickable = false
        } else {
            val context = view.context
            // Replaces any existing background with the theme's ripple drawable.
            view.setBackgroundResource(getSelectableItemBackgroundResource(context, borderless))
            view.setOnClickListener { listener.invoke(it) }
        }
    }

    fun getSelectableItemBackgroundResource(context: Context, borderless: Boolean): Int {
        // Get the resource id of ?selectableItemBackground
        val array = context.obtainStyledAttributes(intArrayOf(
                if (borderless) R.attr.selectableItemBackgroundBorderless else R.attr.selectableItemBackground
        ))
        // Returns 0 when the theme does not define the attribute.
        val resource = array.getResourceId(0, 0)
        // The TypedArray must be recycled after use, and it is read before recycling.
        array.recycle()
        return resource
    }

    fun getStatusBarHeight(context: Context): Int {
        var result = 0
        // Looks up the platform dimension by name; the result stays 0 if the resource does not
        // exist.
        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.dimen(resourceId)
        }
        return result
    }

    fun getAttributeValue(context: Context,
                          attrs: AttributeSet?,
                          @AttrRes attributeId: Int,
                          defaultValue: Int): Int {
        val array = context.obtainStyledAttributes(attrs, intArrayOf(attributeId))
        // The finally block recycles the array even if getInt throws; defaultValue is returned
        // when the attribute is absent.
        return try {
            array.getInt(0, defaultValue)
        } finally {
            array.recycle()
        }
    }

}
