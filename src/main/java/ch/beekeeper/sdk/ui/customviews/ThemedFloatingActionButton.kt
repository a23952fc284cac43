/*
 * A floating action button tinted from injected BeekeeperColors, with animated icon changes.
 * currentIconResource records the last requested icon, with 0 meaning none. The first icon is set
 * at once and zoomed in. Later changes zoom the old icon out and then either set the new one or,
 * after clear, hide the button. animateIn reapplies the icon tint whenever a drawable is shown.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import com.google.android.material.floatingactionbutton.FloatingActionButton
import android.content.res.ColorStateList

import javax.inject.Inject

class ThemedFloatingActionButton @JvmOverloads constructor(context: Context,
                                                           attrs: AttributeSet? = null,
                                                           defStyleAttr: Int = 0)
    : FloatingActionButton(context, attrs, defStyleAttr) {

    @Inject
    lateinit var colors: BeekeeperColors

    private var currentIconResource: Int = 0

    init {
        injectDependencies(context)
        // colors must be injected before this call, because updateColors reads it.
        updateColors()
    }

    private fun updateColors() {
        // background
        backgroundTintList = ColorStateList.valueOf(colors.main)
        // icon
        drawable?.setColorFilter(colors.mainContrast, PorterDuff.Mode.SRC_ATOP)
    }

    fun clear() {
        // Going to 0 takes the zoom-out path, which hides the button at the end instead of setting
        // an icon.
        setImageResource(0)
    }

    override fun setImageResource(resId: Int) {
        if (resId == this.currentIconResource) {
            return
        }

        // setting icon for the first time - no animation
        if (this.currentIconResource == 0) {
            super.setImageResource(resId)
            this.currentIconResource = resId
            animateIn()

            // icon is currently set - added animation out
        } else  {
            // Stored before the animation starts, so a repeat call with the same id during the
            // zoom-out returns early.
            this.currentIconResource = resId

            // start animation out
            val animation = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
            animation.setAnimationListener(object : AnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    // Checks the field as it stands when the zoom-out ends; with 0, the button is
                    // hidden and the old icon is left in place.
                    if (currentIconResource == 0) {
                        setVisible(false)
                    } else {
                        super@ThemedFloatingActionButton.setImageResource(resId)
                        animateIn()
                    }
                }
            })
            startAnimation(animation)
        }
    }

    /**
     * Animate button visibility.
     */
    private fun animateIn() {
        if (drawable == null) {
            return
        }

        // start animation in
        setVisible(true)
        // A new drawable from setImageResource does not carry the tint applied in updateColors, so
        // the tint is set again here.
        drawable.setColorFilter(colors.mainContrast, PorterDuff.Mode.SRC_ATOP)
        val animIn = AnimationUtils.loadAnimation(context, R.anim.zoom_in)
        startAnimation(animIn)
    }

}
