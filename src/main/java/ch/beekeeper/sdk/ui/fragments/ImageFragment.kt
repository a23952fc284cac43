/*
 * Shows one image, optionally with a preview while it loads and a play overlay for a video.
 * Builder writes the image URL, preview URL and video intent into the fragment arguments, and the
 * lazy properties read them back on first use. onViewCreated injects credentials, then starts an
 * authenticated Glide load sized to the screen, and hides the spinner when that load succeeds or
 * fails. onDestroyView clears the load. A tap either starts the video or toggles the host's UI,
 * and the host must be an ImagesActivity.
 */
package ch.beekeeper.sdk.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ImagesActivity
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

import javax.inject.Inject

import kotterknife.bindView

class ImageFragment : Fragment() {

    @Inject
    lateinit var credentials: BeekeeperCredentials

    /**
     * Builder's constructor always puts this key, so a fragment made through Builder has a value
     * here.
     */
    private val imageUrl: String by lazy { args.getString(ARG_IMAGE_URL) }
    private val previewUrl: String? by lazy { args.getString(ARG_PREVIEW_URL) }
    /**
     * This is null when no intent was passed, which hides the play button and makes taps toggle
     * the UI.
     */
    private val videoIntent: Intent? by lazy { args.getParcelable(ARG_VIDEO_INTENT) as Intent? }

    /**
     * These views are looked up in the fragment's view, so they can be used only after
     * onCreateView has returned a view.
     */
    private val imageView: ImageView by bindView(R.id.beekeeper_image_view)
    private val progressView: ThemedCircularProgressBar by bindView(R.id.beekeeper_image_progress)
    private val playButton: View by bindView(R.id.play_button_overlay)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.image_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Injection has to happen before the Glide request below reads credentials, and context!!
        // throws if the fragment is not attached.
        injectDependencies(context!!)

        playButton.setVisible(videoIntent != null)
        setupClickListener()

        // The screen's pixel size is used as the override for both requests, for example 1080 by
        // 1920 on such a screen, instead of the view's measured size.
        val displayMetrics = DisplayMetrics()
        activity!!.windowManager.defaultDisplay.getMetrics(displayMetrics)

        GlideUtils
            .loadUrlWith(this, imageUrl, credentials)
            .override(displayMetrics.widthPixels, displayMetrics.heightPixels)
            .error(R.drawable.ui_broken_image)
            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
            .apply {
                // An empty preview URL is treated like a missing one, so no thumbnail request is
                // added.
                if (!previewUrl.isNullOrEmpty())
                    this.thumbnail(GlideUtils.loadUrlWith(this@ImageFragment, previewUrl!!, credentials).override(displayMetrics.widthPixels, displayMetrics.heightPixels))
            }
            .listener(object : RequestListener<Any, GlideDrawable> {
                override fun onException(e: Exception?, model: Any?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                    progressView.setVisible(false)
                    // Returning false leaves the failure to Glide, so the error drawable set above
                    // is still shown.
                    return false
                }

                override fun onResourceReady(resource: GlideDrawable?, model: Any?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                    progressView.setVisible(false)
                    // Returning false lets Glide put the drawable into imageView itself.
                    return false
                }
            }).into(imageView)
    }

    private fun setupClickListener() {
        imageView.setOnClickListener(object : View.OnClickListener {
            // The casts below assume the host activity is an ImagesActivity and throw otherwise.
            override fun onClick(v: View?) {
                // Only react while attached to the activity
                if (isAdded) {
                    // Video items start the video instead of toggling the UI
                    if (videoIntent != null) {
                        (activity as ImagesActivity).showUI()
                        // The UI is made visible, not toggled, before the video activity starts.
                        context?.startActivity(videoIntent)
                    } else {
                        (activity as ImagesActivity).toggleUI()
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels any pending or finished load into imageView once the view is gone.
        Glide.clear(imageView)
    }

    /**
     * Use as Builder(url).previewUrl(p).videoIntent(i).build(); only the image URL is required.
     */
    class Builder(imageUrl: String) : FragmentBuilder<ImageFragment> {

        private val arguments = Bundle()

        init {
            arguments.putString(ARG_IMAGE_URL, imageUrl)
        }

        /**
         * Image loaded as thumbnail while the full image is loading.
         */
        fun previewUrl(previewUrl: String?) = apply { arguments.putString(ARG_PREVIEW_URL, previewUrl) }

        /**
         * When videoIntent is not null, a play button is shown and a click on the image starts this intent.
         */
        fun videoIntent(videoIntent: Intent?) = apply { arguments.putParcelable(ARG_VIDEO_INTENT, videoIntent) }

        /**
         * Each call creates a new fragment and gives it this builder's Bundle.
         */
        override fun build(): ImageFragment = ImageFragment().apply { this.arguments = this@Builder.arguments }
    }

    companion object {
        /**
         * These keys are shared by Builder and the lazy readers above, so both sides must use the
         * same constants.
         */
        private const val ARG_IMAGE_URL = "imageUrl"
        private const val ARG_PREVIEW_URL = "previewUrl"
        private const val ARG_VIDEO_INTENT = "videoIntent"
    }
}
