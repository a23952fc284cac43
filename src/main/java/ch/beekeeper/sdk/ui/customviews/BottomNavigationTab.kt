/*
 * Shows one bottom navigation tab: a label, a tinted icon and a badge, inflated from a layout in
 * init. Setting active animates the label and icon color between the inactive resource color and
 * colors.link, and the label size between two dimensions, over 250 ms. Setting badgeVisible zooms
 * the badge in or out. Both setters ignore a value equal to the current one, so animations run
 * only on real changes. The starting inactive look is applied without animation.
 */
package ch.beekeeper.sdk.ui.customviews

import android.animation.ArgbEvaluator
import android.animation.FloatEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import javax.inject.Inject

import kotterknife.bindView

class BottomNavigationTab(
    context: Context,
    @StringRes labelRes: Int,
    @DrawableRes iconRes: Int
) : RelativeLayout(context) {
    /**
     * Lateinit and filled by injectDependencies in init. It is read only when the active color is
     * needed, so it must be injected before active first becomes true.
     */
    @Inject
    lateinit var colors: BeekeeperColors

    private val labelView: TextView by bindView(R.id.label)
    private val iconView: ImageView by bindView(R.id.icon)
    private val badgeView: View by bindView(R.id.badge)

    /**
     * The default false matches what initViews draws, so no animation runs at construction.
     */
    var active: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateActiveState()
            }
        }

    var badgeVisible: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                updateBadge()
            }
        }

    companion object {
        private const val ANIMATION_DURATION = 250L
    }

    init {
        // Runs first so that colors is set before any setter can read it.
        injectDependencies(context)
        setContentView(R.layout.bottom_navigation_tab)
        setPadding(0, dimen(R.dimen.material_std_dim_8dp), 0, 0)
        minimumHeight = dimen(R.dimen.bottom_nav_tab_min_height)

        labelView.setText(labelRes)
        iconView.setImageResource(iconRes)
        initViews()
    }

    private fun initViews() {
        val color = getStateColor(false)
        labelView.setTextColor(color)
        iconView.setColorFilter(color)
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getStateFontSize(false))
    }

    private fun updateActiveState() {
        // Each animation starts from the full value of the opposite state, not from the color
        // shown on screen. If active is toggled mid-animation, the new animation jumps to the
        // opposite end first. Here both the start and end values come from the same state lookup.
        val fromColor = getStateColor(!active)
        val toColor = getStateColor(active)
        ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
            duration = ANIMATION_DURATION
            addUpdateListener {
                val c = it.animatedValue as Int
                labelView.setTextColor(c)
                iconView.setColorFilter(c)
            }
            start()
        }

        val fromSize = getStateFontSize(!active)
        val toSize = getStateFontSize(active)
        // The sizes come from getDimension, which returns pixels already scaled for density. That
        // is why the update listener sets the size in COMPLEX_UNIT_PX and not in sp.
        ValueAnimator.ofObject(FloatEvaluator(), fromSize, toSize).apply {
            duration = ANIMATION_DURATION
            addUpdateListener {
                labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, it.animatedValue as Float)
            }
            start()
        }
    }

    @ColorInt
    private fun getStateColor(active: Boolean): Int {
        return if (active) {
            colors.link
        } else {
            color(R.color.bottom_navigation_inactive)
        }
    }

    /**
     * Shared by initViews and updateActiveState, so the starting size and the animated end sizes
     * always come from the same two dimension resources.
     */
    private fun getStateFontSize(active: Boolean): Float {
        return if (active) {
            context.resources.getDimension(R.dimen.bottom_nav_active_font_size)
        } else {
            context.resources.getDimension(R.dimen.bottom_nav_inactive_font_size)
        }
    }

    /**
     * When showing, the badge is made visible before the zoom starts so the animation can be seen.
     * When hiding, it is set invisible only in onAnimationEnd, so the zoom-out plays before the
     * badge disappears.
     */
    private fun updateBadge() {
        if (badgeVisible) {
            badgeView.setVisible(true)
            val animation = AnimationUtils.loadAnimation(context, R.anim.badge_zoom)
            badgeView.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(context, R.anim.zoom_out)
            animation.setAnimationListener(object : AnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    badgeView.setVisible(false)
                }
            })
            badgeView.startAnimation(animation)
        }
    }
}
