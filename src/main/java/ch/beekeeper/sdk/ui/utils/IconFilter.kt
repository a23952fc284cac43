/*
 * Tints a drawable with a solid color using SRC_ATOP, which keeps the drawable's shape and alpha
 * and replaces its colors.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.res.ResourcesCompat

object IconFilter {

    fun applyFilter(res: Resources, @DrawableRes resId: Int, @ColorInt color: Int): Drawable {
        // mutate() gives this drawable its own state, so the tint does not spread to other
        // drawables loaded from the same resource.
        return ResourcesCompat.getDrawable(res, resId, null)!!.mutate().apply {
            setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }

    /**
     * No mutate() here: the filter is set on the passed instance itself, and that same instance is
     * returned.
     */
    fun applyFilter(icon: Drawable, @ColorInt color: Int): Drawable {
        return icon.apply {
            setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
    }
}
