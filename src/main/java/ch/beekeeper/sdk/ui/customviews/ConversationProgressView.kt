/*
 * Shows a horizontal progress bar with a text label that animates to a given percentage of the
 * view's width. Setting percentage, or a size change, goes through updateProgressBar, which
 * cancels any pending or running animation and either hides both children or posts a new width
 * animation. Values outside 0 to 100, such as the initial -1 or the value set by clear, hide the
 * bar and the label. Colors come from the injected BeekeeperColors, so injection must finish
 * before the init block reads them.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.animation.ResizeWidthAnimation
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import javax.inject.Inject

import kotlin.properties.Delegates

import kotterknife.bindView

import me.sargunvohra.lib.ktunits.milliseconds

class ConversationProgressView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    @Inject lateinit var colors: BeekeeperColors

    private val backgroundColor by lazy { color(R.color.conversation_progress_background) }
    private val progressText: TextView by bindView(R.id.conversation_progress_text)
    private val progressBar: View by bindView(R.id.conversation_progress_bar)
    /**
     * Observable with a -1 start value, so the view begins hidden; setting the same value again
     * does not restart the animation.
     */
    var percentage: Float by Delegates.observable(-1f) { _, old, new ->
        if (old != new) {
            updateProgressBar()
        }
    }
    /**
     * Created without an explicit Looper, so posted work runs on the looper of the thread that
     * builds the view.
     */
    private val animationHandler = Handler()
    var label: CharSequence?
        get() = progressText.text
        set(value) {
            progressText.text = value
        }

    init {
        // Must run before the color calls below, since colors is lateinit and reading it earlier
        // throws.
        injectDependencies(context)
        setContentView(R.layout.conversation_progress_view)
        setBackgroundColor(backgroundColor)
        progressBar.setBackgroundColor(colors.link)
        progressText.setTextColor(colors.linkContrast)
        progressBar.setVisible(false)
        progressText.setVisible(false)
    }

    private fun updateProgressBar() {
        // Drops any width animation that is still queued so that only the latest percentage is
        // applied.
        animationHandler.removeCallbacksAndMessages(null)
        progressBar.clearAnimation()

        if (percentage < 0 || percentage > 100) {
            progressBar.setVisible(false)
            progressText.setVisible(false)
            return
        }

        progressBar.setVisible(true)
        progressText.setVisible(true)

        // Posted so that width is read after the current work finishes; for example, a width of
        // 400 px and a percentage of 25 give a bar width of 100 px.
        animationHandler.post {
            val barWidth = (width * percentage / 100).toInt()
            val animation = ResizeWidthAnimation(progressBar, barWidth)
            animation.duration = ANIMATION_DURATION.toMilliseconds
            progressBar.clearAnimation()
            progressBar.startAnimation(animation)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Recomputes the bar width from the new size, since the pixel width depends on width.
        updateProgressBar()
    }

    fun clear() {
        percentage = -1f
    }

    companion object {

        private val ANIMATION_DURATION = 500.milliseconds
    }
}
