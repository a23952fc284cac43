/*
 * Hosts an ImageView and a progress bar in a ConstraintLayout and loads images into the ImageView
 * through Glide, with the injected credentials passed to GlideUtils. Callers enter through
 * loadMedium, loadMediumVersion, loadUrl or loadUri, which narrow the input to a Uri before the
 * private load builds the request. The fields previousUri and retryCount hold the state for the
 * current image: a repeat request for the same Uri is ignored, and a failed load is retried on a
 * delay. Delayed retries and the hiding of the progress bar run on one handler, and that handler
 * is destroyed when the view leaves the window.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.MediumVersion
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.core.utils.MediumUtil
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.tasks.DestroyableHandler
import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import java.io.IOException
import javax.inject.Inject
import kotterknife.bindView
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds

class GlideImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    /**
     * bindView resolves lazily on first access, so these lookups work once setContentView in init
     * has inflated the layout.
     */
    private val imageView by bindView<ImageView>(R.id.image_view)
    private val progressBar by bindView<SmoothProgressBar>(R.id.loading_progressbar)

    var scaleType: ImageView.ScaleType
        get() = imageView.scaleType
        set(value) {
            imageView.scaleType = value
        }

    @Inject
    lateinit var credentials: BeekeeperCredentials

    /**
     * Counts the retries for the current previousUri and goes back to 0 only when setPreviousUri
     * receives a different value.
     */
    private var retryCount = 0
    /**
     * Holds the Uri last requested, and loadUri skips a repeat of it; clear and a final failure
     * set it to null so the same Uri can be loaded again.
     */
    private var previousUri: Uri? = null
    private var isLoading = false

    private val handler = DestroyableHandler()

    init {
        // Must run before any load, because load reads credentials.
        injectDependencies(context)
        setContentView(R.layout.glide_image_view)

        progressBar.setSmoothProgressDrawableInterpolator(FastOutSlowInInterpolator())
        progressBar.setSmoothProgressDrawableColor(progressBar.color(R.color.media_progress_spinner))
    }

    /**
     * When true, the broken-image drawable also serves as the placeholder while loading; the same
     * drawable is set as the error image either way.
     */
    var hasPlaceholder: Boolean = true

    private fun setPreviousUri(value: Uri?) {
        if (previousUri != value) {
            retryCount = 0
        }
        previousUri = value
    }

    private fun setLoading(value: Boolean) {
        isLoading = value

        if (value) {
            progressBar.setVisible(true)
            progressBar.progressiveStart()
        } else {
            progressBar.progressiveStop()
            // Stops the bar's animation first and hides the bar one second later on the handler,
            // so the stop animation can finish.
            handler.postDelayed({ progressBar.setVisible(false) }, PROGRESS_BAR_REMOVAL_DELAY)
        }
    }

    fun loadMedium(medium: Medium, glide: RequestManager) {
        // Picks the version from the view's current width and height, which are still 0 before
        // layout.
        loadMediumVersion(MediumUtil.getBestVersion(medium, width, height), glide)
    }

    fun loadMediumVersion(mediumVersion: MediumVersion, glide: RequestManager) {
        loadUrl(mediumVersion.url, glide)
    }

    fun loadUrl(url: String?, glide: RequestManager) {
        // A null or empty URL empties the view instead of starting a request.
        if (url.isNullOrEmpty()) {
            clear()
            return
        }

        loadUri(Uri.parse(url), glide)
    }

    fun loadUri(uri: Uri, glide: RequestManager) {
        // A request for the same Uri is not restarted, even while the earlier one is still loading
        // or retrying.
        if (uri == previousUri) {
            return
        }

        setPreviousUri(uri)

        load(uri, glide)
    }

    private fun load(uri: Uri, glide: RequestManager) {
        setLoading(true)
        try {
            GlideUtils.loadUrl(glide, uri, credentials)
                .let { request ->
                    if (hasPlaceholder) {
                        // The cast back to DrawableTypeRequest keeps the builder type the rest of
                        // the chain expects.
                        return@let request.placeholder(R.drawable.ui_broken_image) as DrawableTypeRequest<out Any>
                    }
                    return@let request
                }.diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .error(R.drawable.ui_broken_image)
                .listener(object : RequestListener<Any, GlideDrawable> {
                    override fun onResourceReady(resource: GlideDrawable?, model: Any?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                        setLoading(false)
                        // Returning false lets Glide put the drawable into the ImageView.
                        return false
                    }

                    override fun onException(e: Exception?, model: Any?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                        e?.let { logException(it) }

                        // Example: the first failure has retryCount 0 and retries, raising it to
                        // 1; by the fourth failure it is 3, so the load gives up after 3 retries,
                        // or right away on a 404.
                        if (shouldRetry(e)) {
                            retryCount++
                            retryLoading(uri, glide)
                        } else {
                            setLoading(false)
                            // Forgets the Uri so that a later call with the same Uri will try
                            // again.
                            setPreviousUri(null)
                            return false
                        }
                        // Returning true keeps Glide from showing the error drawable while a retry
                        // is pending.
                        return true
                    }
                }).into(imageView)
        } catch (error: OutOfMemoryError) {
            clear()
        }
    }

    fun clear() {
        setLoading(false)
        // Cancels any request Glide holds for the ImageView.
        Glide.clear(imageView)
        setPreviousUri(null)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Destroys the handler that carries the pending retries and the delayed progress-bar hide.
        handler.destroy()
    }

    private fun shouldRetry(e: Exception?): Boolean {
        if (e is IOException) {
            val message = e.message
            // A 404 in the IOException message is treated as final and never retried.
            if (message != null && message.contains("404")) {
                return false
            }
        }
        return retryCount < MAX_RETRIES
    }

    private fun retryLoading(uri: Uri, glide: RequestManager) {
        // Calls load rather than loadUri, because previousUri already equals uri and loadUri would
        // skip it.
        handler.postDelayed({ load(uri, glide) }, LOADING_RETRY_DELAY)
    }

    companion object {
        private const val MAX_RETRIES = 3

        private val LOADING_RETRY_DELAY = 1.seconds
        private val PROGRESS_BAR_REMOVAL_DELAY = 1.seconds
    }

}
