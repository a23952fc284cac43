/*
 * Sets up a fixed-size image view whose background is a two-layer play button tinted with injected
 * theme colors and whose image is the platform's borderless selectable-item background for touch
 * feedback. Dependencies are injected first in the init block, because the lazy drawable reads
 * colors when it is first built there. Width and height come from dimension resources, and the
 * view is centered through FrameLayout params.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.IconFilter
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.drawable
import javax.inject.Inject

class PlayButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    @Inject
    lateinit var colors: BeekeeperColors

    private val buttonWidth by lazy {
        dimen(R.dimen.media_play_button_width)
    }

    private val buttonHeight by lazy {
        dimen(R.dimen.media_play_button_height)
    }

    private val playButtonDrawable by lazy {
        createPlayButtonDrawable()
    }

    init {
        injectDependencies(context)

        // WRAP_CONTENT is only a starting value, since both sizes are replaced just below; gravity
        // here only takes effect inside a FrameLayout parent.
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        lp.gravity = Gravity.CENTER
        lp.width = buttonWidth
        lp.height = buttonHeight

        setImageResource(ViewUtils.getSelectableItemBackgroundResource(context, borderless = true))
        background = playButtonDrawable
        layoutParams = lp
    }

    /**
     * Layer 0 is the background tinted with colors.link and layer 1 is the foreground tinted with
     * colors.linkContrast, so setLayerInset(1, ...) insets only the foreground, equally left and
     * right and not at top or bottom.
     */
    private fun createPlayButtonDrawable(): Drawable {
        val backgroundDrawable = drawable(R.drawable.video_play_button_background)
            .apply { IconFilter.applyFilter(this, colors.link) }
        val foregroundDrawable = drawable(R.drawable.video_play_button_foreground)
            .apply { IconFilter.applyFilter(this, colors.linkContrast) }

        val drawable = LayerDrawable(arrayOf(backgroundDrawable, foregroundDrawable))
        val inset = dimen(R.dimen.media_play_button_horizontal_inset)
        drawable.setLayerInset(1, inset, 0, inset, 0)

        return drawable
    }

}
