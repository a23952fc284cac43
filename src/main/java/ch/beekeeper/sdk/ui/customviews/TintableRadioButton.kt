/*
 * Tints every drawable the radio button draws with one color filter, using SRC_ATOP so each
 * drawable keeps its shape and its pixels take the color. The color comes from the android:tint
 * attribute, the extra constructor or setTintColor. Drawables already tinted are kept in a set, so
 * each gets its filter once. Changing the color empties that set and invalidates the drawables,
 * and the redraw passes them through verifyDrawable again, where they are filtered anew.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatRadioButton
import ch.beekeeper.sdk.ui.R

/*

Radio button whose drawables are tinted with a configurable color.

 */

class TintableRadioButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatRadioButton(context, attrs) {

    constructor(context: Context, tintColor: Int) : this(context) {
        setTintColor(tintColor)
    }

    @ColorInt
    private var color: Int = 0
    /**
     * Nullable because overrides called from the superclass constructor run before this
     * initializer, while the field is still null.
     */
    private var filtered: MutableSet<Drawable>? = LinkedHashSet()

    init {

        val array = context.theme.obtainStyledAttributes(attrs, R.styleable.TintableRadioButton, 0, 0)

        try {
            // -0x1 has all bits set, which is opaque white as an ARGB int; it is used when the
            // attribute is absent.
            setTintColor(array.getColor(R.styleable.TintableRadioButton_android_tint, -0x1))
        } finally {
            array.recycle()
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        if (super.verifyDrawable(who)) {
            if (filtered != null && !isFiltered(who)) {
                filtered!!.add(who)
                who.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
            return true
        }
        return false
    }

    override fun setButtonDrawable(d: Drawable?) {
        if (d != null && !isFiltered(d)) {
            filtered?.add(d)
            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }
        super.setButtonDrawable(d)
    }

    fun setTintColor(color: Int) {
        this.color = color
        // Forget the tinted drawables so they get the new filter on the next verification
        val iterator = filtered!!.iterator()
        while (iterator.hasNext()) {
            val drawable = iterator.next()
            iterator.remove()
            invalidateDrawable(drawable)
        }
    }

    private fun isFiltered(d: Drawable): Boolean {
        return filtered != null && filtered!!.contains(d)
    }

}
