/*
 * Renders the thumbnail of one composer attachment and re-renders it whenever mediumWrapper is
 * assigned: the setter calls updateViews, which switches on the wrapper's state to set the
 * overlays, the container alpha and the image. The image is loaded through the injected Glide
 * RequestManager, either from a local upload Uri or a remote URL, or cleared. Clicks push the
 * current wrapper to clickedMediaObserver. The bound views are looked up lazily by id, so the
 * layout must be inflated in init before any of them is touched.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.core.model.local.MediumWrapper.State
import ch.beekeeper.sdk.core.utils.MediumUtil
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import com.bumptech.glide.RequestManager
import io.reactivex.Observer
import kotterknife.bindView

class ComposerThumbnailView(
    context: Context,
    private val glide: RequestManager,
    private val clickedMediaObserver: Observer<MediumWrapper>,
) : FrameLayout(context) {
    private val imageContainer by bindView<View>(R.id.thumbnail_container)
    private val imageView by bindView<GlideImageView>(R.id.thumbnail)
    private val playButton by bindView<View>(R.id.play_button_overlay)
    private val overlayContainer by bindView<View>(R.id.overlay_container)
    private val alertIcon by bindView<View>(R.id.alert_overlay)
    private val progressBar by bindView<ProgressBar>(R.id.progress_bar)
    private val progressText by bindView<TextView>(R.id.progress_text)
    private val textOverlay by bindView<TextView>(R.id.text_overlay)
    /**
     * Read once, on the first ready-image render that has a server medium, and then passed to
     * MediumUtil.getBestVersionForWidth.
     */
    private val thumbnailWidth: Int by lazy {
        dimen(R.dimen.thumbnail_width)
    }

    /**
     * Every assignment re-renders at once, even when the same wrapper is assigned again. Assigning
     * null falls into the empty else branch, so the previous image and overlays stay on screen.
     */
    var mediumWrapper: MediumWrapper? = null
        set(value) {
            field = value
            updateViews()
        }

    init {
        // This must run before the next line, because the delegated views resolve their ids
        // against the inflated content.
        setContentView(R.layout.composer_thumbnail)
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        progressBar.isIndeterminate = false

        // The wrapper is read when the click happens, so a click sends the latest state. Nothing
        // is emitted while the wrapper is null.
        setOnClickListener {
            mediumWrapper?.let {
                clickedMediaObserver.onNext(it)
            }
        }
    }

    /**
     * The view is reused across state changes, so each branch resets the views that other states
     * may have shown. States not listed here, and null, leave the view unchanged.
     */
    private fun updateViews() {
        when (mediumWrapper?.state) {
            State.UPLOADING_IMAGE -> {
                playButton.setVisible(false)
                alertIcon.setVisible(false)
                progressBar.setVisible(false)
                progressText.setVisible(false)
                // This state requires fileUpload to be non-null. The local original is shown
                // dimmed to 0.2 under the uploading label, without a progress bar.
                with(mediumWrapper!!.fileUpload!!) {
                    setImageUri(originalUri)
                }
                imageContainer.alpha = ALPHA_UPLOADING
                overlayContainer.setVisible(true)
                textOverlay.setText(R.string.label_media_state_uploading)
            }

            State.UPLOADING_VIDEO -> {
                playButton.setVisible(false)
                alertIcon.setVisible(false)
                imageContainer.alpha = ALPHA_READY
                // The progress value comes from the local upload. For example, 42 sets the bar to
                // 42 and the text to "42%". The image is cleared, so only the overlay is visible.
                val progress = mediumWrapper!!.fileUpload!!.progressPercentage
                clearImage()
                overlayContainer.setVisible(true)
                textOverlay.setText(R.string.label_media_state_uploading)
                progressBar.progress = progress
                progressBar.setVisible(true)
                progressText.text = "$progress%"
                progressText.setVisible(true)
            }

            State.PRE_PROCESSING_VIDEO -> {
                playButton.setVisible(false)
                alertIcon.setVisible(false)
                imageContainer.alpha = ALPHA_READY
                val progress = mediumWrapper!!.fileUpload!!.progressPercentage
                clearImage()
                overlayContainer.setVisible(true)
                textOverlay.setText(R.string.label_media_state_preprocessing)
                progressBar.progress = progress
                progressBar.setVisible(true)
                progressText.text = "$progress%"
                progressText.setVisible(true)
            }

            State.PENDING_VIDEO -> {
                playButton.setVisible(false)
                alertIcon.setVisible(false)
                imageContainer.alpha = ALPHA_READY
                // Unlike the two upload states, progress here comes from the server medium's
                // progress object. Both medium and progress must be non-null.
                val progress = mediumWrapper!!.medium!!.progress!!.calculateProgressPercentage()
                clearImage()
                overlayContainer.setVisible(true)
                textOverlay.setText(R.string.label_media_state_processing)
                progressBar.progress = progress
                progressBar.setVisible(true)
                progressText.text = "$progress%"
                progressText.setVisible(true)
            }

            State.READY_IMAGE -> {
                playButton.setVisible(false)
                overlayContainer.setVisible(false)
                alertIcon.setVisible(false)
                progressBar.setVisible(false)
                imageContainer.alpha = ALPHA_READY
                progressText.setVisible(false)
                // A server medium is preferred over the local file. If the chosen version has no
                // url, an empty string is passed to the loader. If the wrapper has neither a
                // medium nor a file upload, the old image remains.
                if (mediumWrapper!!.hasMedium) {
                    val medium = mediumWrapper!!.medium!!
                    val url = MediumUtil.getBestVersionForWidth(medium, thumbnailWidth).url
                    setImageUrl(url ?: "")
                } else if (mediumWrapper!!.hasFileUpload) {
                    with(mediumWrapper!!.fileUpload!!) {
                        setImageUri(originalUri)
                    }
                }
            }

            State.READY_VIDEO -> {
                overlayContainer.setVisible(false)
                alertIcon.setVisible(false)
                progressBar.setVisible(false)
                imageContainer.alpha = ALPHA_READY
                progressText.setVisible(false)
                // Without a thumbnailUrl, the previously loaded image stays behind the play
                // button.
                mediumWrapper!!.medium!!.thumbnailUrl?.let { setImageUrl(it) }
                playButton.setVisible(true)
            }

            State.FAILED_IMAGE -> {
                playButton.setVisible(false)
                progressBar.setVisible(false)
                progressText.setVisible(false)
                // A failed image keeps its dimmed local preview under the alert icon, while a
                // failed video clears the image at full alpha.
                with(mediumWrapper!!.fileUpload!!) {
                    setImageUri(originalUri)
                }
                imageContainer.alpha = ALPHA_UPLOADING
                overlayContainer.setVisible(true)
                alertIcon.setVisible(true)
                textOverlay.setText(R.string.error_short)
            }

            State.FAILED_VIDEO -> {
                playButton.setVisible(false)
                progressBar.setVisible(false)
                imageContainer.alpha = ALPHA_READY
                progressText.setVisible(false)
                clearImage()
                overlayContainer.setVisible(true)
                alertIcon.setVisible(true)
                textOverlay.setText(R.string.error_short)
            }

            else -> {}
        }
    }

    /**
     * These helpers route every load and clear through the one RequestManager passed to the
     * constructor.
     */
    private fun setImageUrl(url: String) {
        imageView.loadUrl(url, glide)
    }

    private fun setImageUri(imageUri: Uri) {
        imageView.loadUri(imageUri, glide)
    }

    private fun clearImage() {
        imageView.clear()
    }

    companion object {
        /**
         * The value 0.2 dims the container for uploading and failed images. Every other handled
         * state uses 1.
         */
        private const val ALPHA_UPLOADING = 0.2f
        private const val ALPHA_READY = 1f
    }
}
