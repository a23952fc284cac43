/*
 * Draws a header background that shows a tinted image loaded with Glide. It is sized to span the
 * status bar, app bar and content, and follows scrolling with a parallax shift and a fade. Callers
 * supply glide and url for the image, the two heights for its size, and the two offsets as the
 * content collapses. Each setter acts only when its value actually changes. Height changes are
 * posted to a handler and coalesced, while offsets apply at once; both paths recompute the image
 * alpha.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.integer
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.tasks.DestroyableHandler
import com.bumptech.glide.RequestManager
import javax.inject.Inject
import kotterknife.bindView

internal class StreamBackgroundImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var colors: BeekeeperColors

    @Inject
    lateinit var credentials: BeekeeperCredentials

    /**
     * Setting glide does not start a load; updateImage only reads it, so it should be set before
     * url or before the next size change.
     */
    var glide: RequestManager? = null

    var url: String? = null
        set(value) {
            // An empty string is stored as null, so it clears the image just like null does.
            // Setting the same url again does not reload.
            val newUrl = if (value != null && value.isNotEmpty()) value else null
            if (newUrl != field) {
                field = newUrl
                updateImage()
            }
        }

    var appBarHeight = 0
        set(value) {
            if (value != field) {
                field = value
                // Height changes are posted rather than applied, so setting both heights before
                // the runnable runs results in a single update.
                requestUpdateHeight()
            }
        }

    var contentHeight = 0
        set(value) {
            if (value != field) {
                field = value
                requestUpdateHeight()
            }
        }

    var appBarOffset = 0
        set(value) {
            if (value != field) {
                field = value
                updateOffset()
            }
        }

    var contentOffset = 0
        set(value) {
            val minContentOffset = -contentHeight
            // Clamped to no less than -contentHeight, using contentHeight at the time of setting.
            // For example, with contentHeight 300, a value of -500 is stored as -300.
            val newOffset = if (value < minContentOffset) minContentOffset else value
            if (newOffset != field) {
                field = newOffset
                updateOffset()
            }
        }

    private val destroyer: Destroyer = Destroyer()
    private val handler: DestroyableHandler = destroyer.own(DestroyableHandler())
    /**
     * Before Lollipop the status bar contributes 0 to both the height and the alpha calculations.
     */
    private val statusBarHeight: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        ViewUtils.getStatusBarHeight(context) else 0

    private val image: ImageView by bindView(R.id.background_image)

    /**
     * A single shared Runnable instance lets removeCallbacks cancel a pending update before a new
     * one is posted.
     */
    private val updateHeightRunnable: Runnable = Runnable { updateHeight() }

    /**
     * Order matters here: colors must be injected before updateColors reads them, and the content
     * view must be set before the bound image view is touched.
     */
    init {
        injectDependencies(context)
        setContentView(R.layout.header_background_image)
        updateColors()
        updateHeight()
    }

    /**
     * Offset used by content collapsing layout
     */
    private fun updateOffset() {
        val offset = calculateOffset()
        val floatOffset = offset.toFloat()
        // The view moves by the full offset while the image moves half as far the other way. For
        // example, an offset of -200 gives translationY -200 and image.translationY 100, so the
        // image appears to scroll at half speed.
        image.translationY = PARALLAX_FACTOR * -floatOffset
        translationY = floatOffset
        updateAlpha()
    }

    private fun calculateOffset(): Int = appBarOffset + contentOffset

    private fun requestUpdateHeight() {
        handler.removeCallbacks(updateHeightRunnable)
        handler.post(updateHeightRunnable)
    }

    private fun updateHeight() {
        val height = calculateHeight()

        // layoutParams can be null before the view is attached; in that case only requestLayout
        // runs.
        image.layoutParams?.run {
            this.height = height
        }
        image.requestLayout()

        layoutParams?.run {
            this.height = height
        }
        requestLayout()

        updateAlpha()
    }

    private fun calculateHeight(): Int = contentHeight + appBarHeight + statusBarHeight

    /**
     * Loads only when url and glide are both set and the width and calculated height are positive;
     * otherwise the image is cleared. onSizeChanged calls this again once a real width is known.
     */
    private fun updateImage() {
        val url = url
        val glide = glide
        if (url != null && glide != null) {
            val width = width
            val height = calculateHeight()
            if (width > 0 && height > 0) {
                GlideUtils.loadUrl(glide, url, credentials)
                        .centerCrop()
                        .override(width, height)
                        .into(image)
                return
            }
        }
        image.setImageDrawable(null)
    }

    private fun updateColors() {
        // Just in case image is not set
        setBackgroundColor(colors.main)

        // Tint image
        val imageFilterAlphaPercentage = integer(R.integer.stream_image_filter_percentage) / 100f
        // The tint is the inverted mainContrast color, with alpha set from the configured
        // percentage. For example, 40 gives 0.4.
        val imageOriginalTint = ColorUtils.adjustAlpha(ColorUtils.invertContrastColor(colors.mainContrast), imageFilterAlphaPercentage)
        image.setColorFilter(imageOriginalTint)
    }

    private fun updateAlpha() {
        image.alpha = calculateAlpha()
    }

    /**
     * Alpha is 1 while the cover's bottom edge sits at least the fade range below the status bar
     * plus half the app bar, then falls linearly to 0 at that line. For example, appBarHeight 100,
     * statusBarHeight 24, height 424 and offset -320 give a bottom of 104, max 30, range 40 and
     * alpha 0.75.
     */
    private fun calculateAlpha(): Float {
        // Calculate bottom offset (from top of the screen to bottom of the cover)
        val offset = calculateOffset() + calculateHeight()

        val appBarHalfSize = appBarHeight / 2

        // Calculate number of pixels which is visible from appBar
        val max = offset - appBarHalfSize - statusBarHeight

        val range = (appBarHalfSize * 0.8).toInt()
        // Any app bar shorter than 4 pixels gives a range of 0, so the image becomes fully
        // transparent instead of dividing by zero.
        if (range == 0) return 0f

        // Return alpha based on visible pixels
        return Math.min(Math.max(max.toFloat() / range, 0.0f), 1.0f)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateImage()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Destroying the destroyer releases the DestroyableHandler it owns.
        destroyer.destroy()
    }

    companion object {

        private const val PARALLAX_FACTOR = 0.5f
    }
}
