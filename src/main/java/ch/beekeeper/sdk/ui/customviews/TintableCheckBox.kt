/*
 * A checkbox that applies one SRC_ATOP tint, taken from android:tint and white by default, to
 * every drawable the framework verifies as its own. filtered records which drawables already carry
 * the current filter, so each one is tinted only once.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox
import ch.beekeeper.sdk.ui.R

class TintableCheckBox @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): AppCompatCheckBox(context, attrs) {
    private val filtered = mutableSetOf<Drawable>()
    private var color: Int = 0

    init {
        val typedArray = context.theme.obtainStyledAttributes(attrs, R.styleable.TintableCheckBox, 0, 0)
        try {
            color = typedArray.getColor(R.styleable.TintableCheckBox_android_tint, Color.WHITE)
        } finally {
            typedArray.recycle()
        }
    }

    @Suppress("SENSELESS_COMPARISON")
    override fun verifyDrawable(who: Drawable): Boolean {
        val verify = super.verifyDrawable(who)
        if(verify) {
            // The super constructor can call this before filtered is initialized
            if(filtered != null && !filtered.contains(who)) {
                filtered.add(who)
                who.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)
            }
        }
        return verify
    }

    fun setTintColor(color: Int) {
        this.color = color
        // The copy is needed because filtered is cleared first. invalidateDrawable goes back
        // through verifyDrawable, which re-adds each drawable with the new color.
        filtered.toMutableSet().also {
            filtered.clear()
            it.forEach {
                invalidateDrawable(it)
            }
        }
    }
}
