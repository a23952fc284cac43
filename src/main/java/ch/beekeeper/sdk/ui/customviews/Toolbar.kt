/*
 * Recolors the toolbar's icon views, title, subtitle, menu item icons and overflow icon with a
 * single foreground color. The color is reapplied whenever it changes or a menu is inflated. Icons
 * or items added any other way keep their old color until updateColors is called again.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.children
import kotlin.properties.Delegates

class Toolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : androidx.appcompat.widget.Toolbar(context, attrs) {

    @get:ColorInt
    var foregroundColor by Delegates.observable(0) { _, oldValue, newValue ->
        if (oldValue != newValue) updateColors()
    }

    override fun inflateMenu(resId: Int) {
        // Items created by inflation have no filter yet, so the colors are reapplied after it.
        super.inflateMenu(resId)
        updateColors()
    }

    fun updateColors() {
        val filter = PorterDuffColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP)

        // toolbar icons
        children
            .filterIsInstance<ImageView>()
            .forEach { it.drawable.colorFilter = filter }

        setTitleTextColor(foregroundColor)
        setSubtitleTextColor(foregroundColor)

        // menu items
        if (menu != null) {
            for (i in 0 until menu.size()) {
                menu.getItem(i).icon?.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP)
            }

            // overflow icons
            overflowIcon?.setColorFilter(foregroundColor, PorterDuff.Mode.SRC_ATOP)
        }
    }

    fun setTitleClickListener(listener: () -> Unit) {
        // Uses the first TextView child; if there is no such child at call time, no listener is
        // set.
        children
            .firstOrNull { it is TextView }
            ?.let { view -> ViewUtils.setOnClickListener(view, { listener() }, true) }
    }

}
