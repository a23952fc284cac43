/*
 * Shows one Medium as a rounded, center-cropped image whose height follows the chosen version's
 * aspect ratio, capped at the width. onMeasure drives loading: it derives the height from the
 * width, and when the width changes it picks a version URL for display, which loads it through
 * Glide with the injected credentials. A failed load shows a retry button that reissues display
 * with the stored width and URL. Tapping the image opens ImagesActivity. Passing setAttachment a
 * different object resets the cached size and URL, so the next measure loads again.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ImageView
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.MediumVersion
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.core.utils.MediumUtil
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ImagesActivity
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import kotterknife.bindView
import javax.inject.Inject
import kotlin.math.min

class MediumView(context: Context, private val glide: RequestManager) : AttachmentView<Medium>(context) {

    /**
     * Supplies the list opened in ImagesActivity on tap; without a provider only this view's
     * medium is shown.
     */
    interface PhotoProvider {

        val photos: List<Medium>
    }

    /**
     * Set by MediumView$$InjectAdapter; display reads it, so injection must happen before a load
     * starts.
     */
    @Inject
    lateinit var credentials: BeekeeperCredentials

    private val cornersTransformation by lazy {
        RoundedCornersTransformation(context, dimen(R.dimen.message_corner_radius))
    }

    private val imageView: ImageView by bindView(R.id.beekeeper_photoview_imageview)
    private val retryButtonView: Button by bindView(R.id.beekeeper_photoview_retry_button)

    var medium: Medium? = null
        private set

    /**
     * viewWidth lets onMeasure detect width changes, and url lets loadPhoto skip reloading the
     * same address.
     */
    private var viewHeight = 0
    private var viewWidth = 0
    private var url: String? = null

    var photoProvider: PhotoProvider? = null

    init {
        setContentView(R.layout.customviews_photoview)

        // Retries the last request with the stored width and URL; display still does nothing if
        // either is invalid.
        retryButtonView.setOnClickListener {
            retryButtonView.setVisible(false)
            display(viewWidth, url)
        }
        imageView.setOnClickListener {
            // If there is neither a provider nor a medium, the click does nothing.
            val photos = photoProvider?.photos ?: medium?.let { listOf(it) } ?: return@setOnClickListener
            // width / 3 is the same divisor getVersion uses when choosing a version.
            val builder = ImagesActivity.IntentBuilder(context)
                    .images(photos, width / 3)
                    .selected(medium!!)
                    .reverse()
            builder.build().startActivity(context)

        }
    }

    /**
     * Also registers the listener on the inner image view, so long presses on the image reach it
     * too.
     */
    override fun setOnLongClickListener(onLongClickListener: View.OnLongClickListener?) {
        super.setOnLongClickListener(onLongClickListener)
        imageView.setOnLongClickListener(onLongClickListener)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val sizeChanged = viewWidth != widthSize
        // viewHeight is updated before loadPhoto, because display checks it and passes it to
        // override.
        viewHeight = calculateHeight(widthSize)
        viewWidth = widthSize
        if (sizeChanged) {
            loadPhoto(widthSize)
        }

        // The height from the parent is ignored; the view is always exactly the computed height.
        val heightSpecInMeasure = View.MeasureSpec.makeMeasureSpec(viewHeight, View.MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightSpecInMeasure)
    }

    /**
     * Example: width 600 with a 1200x800 version gives 600 / 1200 * 800 = 400; a 1000x2000 version
     * gives 1200, capped to 600. With no medium the height is 0.
     */
    private fun calculateHeight(width: Int): Int {
        val version = getVersion(width) ?: return 0
        val height = width.toFloat() / version.width * version.height
        return min(width, height.toInt())
    }

    private fun getVersion(width: Int): MediumVersion? {
        val medium = medium ?: return null
        // A local version takes priority; otherwise the best version for a third of the width is
        // used.
        return medium.localVersion ?: MediumUtil.getBestVersionForWidth(medium, width / 3)
    }

    private fun loadPhoto(width: Int) {
        val version = getVersion(width) ?: return
        val url = version.url
        // reset sets url to "", so after a reset any non-empty URL loads again.
        if (this.url != url) {
            this.url = url
            display(width, url)
        }
    }

    private fun display(width: Int, url: String?) {
        if (!isValidSize(width) || !isValidSize(viewHeight) || url.isNullOrEmpty()) {
            return
        }

        try {
            // The isNullOrEmpty check above makes url!! non-null here.
            GlideUtils.loadUrl(glide, url!!, credentials)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .override(width, viewHeight)
                    .bitmapTransform(CenterCrop(context), cornersTransformation)
                    .error(R.drawable.ui_broken_image)
                    .listener(object : RequestListener<Any, GlideDrawable> {
                        override fun onException(e: Exception?,
                                                 model: Any?,
                                                 target: Target<GlideDrawable>?,
                                                 isFirstResource: Boolean): Boolean {
                            retryButtonView.setVisible(true)
                            return false // Do not block onComplete Resource callback
                        }

                        override fun onResourceReady(resource: GlideDrawable?,
                                                     model: Any?,
                                                     target: Target<GlideDrawable>?,
                                                     isFromMemoryCache: Boolean,
                                                     isFirstResource: Boolean): Boolean {
                            retryButtonView.setVisible(false)
                            return false // Do not block onComplete Resource callback
                        }
                    })
                    .into(imageView)
        } catch (e: OutOfMemoryError) {
            // Running out of memory clears the image view's request instead of crashing; the retry
            // button is not shown.
            Glide.clear(imageView)
        }

    }

    override fun setAttachment(attachment: Medium?) {
        // Identity comparison: binding the same instance again keeps the current image and skips a
        // reload.
        if (medium !== attachment) {
            reset()
        }
        // Assigned after reset, which nulls medium.
        this.medium = attachment
    }

    override fun reset() {
        // Zeroing viewWidth makes the next onMeasure see a size change and call loadPhoto.
        medium = null
        imageView.setImageDrawable(null)
        viewWidth = 0
        viewHeight = 0
        url = ""
        Glide.clear(imageView)
        retryButtonView.setVisible(false)
    }

    /**
     * Besides positive sizes, Int.MIN_VALUE passes, the value Glide's override treats as original
     * size.
     */
    private fun isValidSize(size: Int) = size > 0 || size == Int.MIN_VALUE
}
