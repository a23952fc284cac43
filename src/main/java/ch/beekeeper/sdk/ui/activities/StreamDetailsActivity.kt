/*
 * Shows one stream's detail screen: a collapsing app bar with the stream's cover image,
 * description and name, above a fragment built for the same stream id. The stream id arrives as an
 * intent extra written by IntentBuilder. If the extra is absent, onCreate finishes before any
 * stream lookup runs. Otherwise the toolbar and image are styled from the theme colors, and the
 * app bar opens the cover image in full when tapped. The stream data is attached to a restarter,
 * so updateViews refreshes the texts, image and title each time it fires.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment
import ch.beekeeper.sdk.ui.utils.extensions.children
import ch.beekeeper.sdk.ui.utils.extensions.integer
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import kotterknife.bindView

class StreamDetailsActivity : BaseFragmentActivity<StreamDetailsFragment>() {

    /**
     * Created on first use and registered with destroyer, which takes ownership of it.
     */
    private val streamController: StreamController by lazy { destroyer.own(StreamController(context)) }
    /**
     * Looked up lazily by EXTRA_STREAM_ID. onCreate checks that the extra exists before first
     * access, because getInt would otherwise quietly yield 0.
     */
    private val streamData: SingleItemData<Stream> by lazy { streamController.getStream(extras.getInt(EXTRA_STREAM_ID)) }

    private val appBar: AppBarLayout by bindView(R.id.app_bar)
    private val transparentToolbar: Toolbar by bindView(R.id.transparent_toolbar)
    private val collapsingToolbar: CollapsingToolbarLayout by bindView(R.id.collapsing_toolbar)
    private val imageView: ImageView by bindView(R.id.stream_image)
    private val descriptionView: TextView by bindView(R.id.stream_description)

    override val transitionOut = R.anim.slide_out_right

    override val hasTransparentStatusBar = true

    override val layoutResource get() = R.layout.stream_details_activity

    override fun buildFragment(extras: Bundle): StreamDetailsFragment {
        return StreamDetailsFragment.Builder(
                streamId = extras.getInt(EXTRA_STREAM_ID)
        ).build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = ""
        // Without a stream id there is nothing to show, so the activity closes and skips every
        // setup step that would touch streamData.
        if (!extras.containsKey(EXTRA_STREAM_ID)) {
            finish()
            return
        }
        setupCollapsibleToolbar()
        setupImageClickListener()
        // The callback redraws the views from streamData, and restarter keeps the returned
        // attachment.
        restarter.own(RestarterUtil.attach(streamData) { updateViews() })
    }

    private fun setupCollapsibleToolbar() {
        setSupportActionBar(transparentToolbar)
        // setSupportActionBar on the previous line has just installed an action bar, which the
        // non-null assertion relies on.
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        collapsingToolbar.run {
            setStatusBarScrimColor(colors.main)
            setContentScrimColor(colors.main)
            setExpandedTitleGravity(Gravity.CENTER_HORIZONTAL or Gravity.TOP)
            setExpandedTitleTextAppearance(R.style.ExpandedAppBarTitle)
            setCollapsedTitleTextColor(colors.mainContrast)
            setExpandedTitleColor(colors.mainContrast)
        }
        descriptionView.setTextColor(colors.mainContrast)
        imageView.run {
            val colorFilterPercentage = integer(R.integer.stream_image_filter_percentage)
            // The percentage resource becomes an alpha fraction: a value of 40 gives 0.4, applied
            // to the color derived from mainContrast and laid over the image.
            setColorFilter(ColorUtils.adjustAlpha(ColorUtils.invertContrastColor(colors.mainContrast), colorFilterPercentage / 100f))
            setBackgroundColor(colors.main)
        }
        streamData.item?.run {
            // The bar starts expanded only when there is an image or description to show. If the
            // item is not loaded yet, the layout's default state stays.
            appBar.setExpanded(hasCoverImage() || hasDescription())
        }
    }

    override fun applyThemeColors() {
        super.applyThemeColors()
        val filter = PorterDuffColorFilter(colors.mainContrast, PorterDuff.Mode.SRC_ATOP)
        // Only the toolbar's direct ImageView children get the mainContrast tint, so their icons
        // match the title color.
        transparentToolbar.children.filterIsInstance<ImageView>().forEach { it.drawable.colorFilter = filter }
    }

    private fun setupImageClickListener() {
        // Tapping anywhere on the app bar opens ImagesActivity with the cover image, compressed to
        // the size resource. Without a cover image the tap does nothing.
        appBar.setOnClickListener {
            streamData.item?.run {
                if (hasCoverImage()) {
                    val compressSizePixels = integer(R.integer.stream_compress_size_in_pixels)
                    ImagesActivity.IntentBuilder(context)
                            .image(coverImage!!, compressSizePixels)
                            .title(name)
                            .subtitle(description)
                            .build()
                            .startActivity(this@StreamDetailsActivity)
                }
            }
        }
    }

    private fun updateViews() {
        // Nothing is changed until the stream item exists, so the views keep their layout state
        // before loading.
        if (streamData.hasItem()) {
            updateTexts()
            updateImage()
            updateTitle()
        }
    }

    private fun updateTexts() {
        streamData.item?.apply {
            if (hasDescription()) {
                descriptionView.text = description
                descriptionView.setVisible(true)
            } else {
                // The view is hidden rather than cleared, so an earlier description cannot stay
                // visible after the stream no longer has one.
                descriptionView.setVisible(false)
            }
        }
    }

    private fun updateImage() {
        streamData.item?.apply {
            if (hasCoverImage()) {
                // Loads the cover URL with credentials, center-cropped and without animation.
                GlideUtils.loadUrl(glide, coverImage!!.url, credentials)
                        .centerCrop()
                        .dontAnimate()
                        .into(imageView)
            } else {
                // Clearing the drawable leaves only the main background color set during setup.
                imageView.setImageDrawable(null)
            }
        }
    }

    private fun updateTitle() {
        // A missing item gives an empty title instead of null.
        val name = streamData.item?.name ?: ""
        collapsingToolbar.title = name
    }

    /**
     * Builds the launch intent carrying the stream id that onCreate requires.
     */
    class IntentBuilder(context: Context, streamId: Int) {

        private val intent = Intent(context, StreamDetailsActivity::class.java).apply {
            putExtra(EXTRA_STREAM_ID, streamId)
        }

        fun build() = intent
    }

    companion object {

        private const val EXTRA_STREAM_ID = "ch.beekeeper.sdk.ui.activities.StreamDetailsActivity.streamId"

        /**
         * Enter animation for callers to apply; transitionOut is its exit counterpart.
         */
        val transitionIn = R.anim.slide_in_right
    }
}
