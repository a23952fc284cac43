/*
 * Shows a swipeable full-screen pager of images and videos, passed in as index-aligned URL and
 * intent arrays, with a share action that downloads the current image before handing it to another
 * app. onCreate checks the extras, restores the page, wires the pager and ties download cleanup to
 * the activity's destroyer. Page changes and connectivity changes invalidate the options menu, so
 * the share button follows the current page and the network. Sharing runs shareCurrentImage, then
 * startDownloading, then the change listener and onDownloadComplete, then shareFile. The progress
 * dialog doubles as the "download in progress" flag. IntentBuilder fills the extras and keeps the
 * three arrays the same length.
 */
package ch.beekeeper.sdk.ui.activities

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.animation.Animation
import android.widget.TextView
import androidx.annotation.AnimRes
import androidx.viewpager.widget.ViewPager
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.local.FileDownload
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.MediumUtil
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.ImagePagerAdapter
import ch.beekeeper.sdk.ui.dialogs.CommonDialogs
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils
import ch.beekeeper.sdk.ui.utils.animation.AnimationListener
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.setupForTransparentStatusBar
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import com.google.android.material.appbar.AppBarLayout
import io.realm.OrderedCollectionChangeSet
import java.io.FileNotFoundException
import kotterknife.bindView

class ImagesActivity : BaseActivity() {

    companion object {
        private const val EXTRA_PREVIEW_URLS = "ch.beekeeper.sdk.ui.activities.ImagesActivity.previewUrls"
        private const val EXTRA_IMAGE_URLS = "ch.beekeeper.sdk.ui.activities.ImagesActivity.imageUrls"
        private const val EXTRA_VIDEO_INTENTS = "ch.beekeeper.sdk.ui.activities.ImagesActivity.videoIntents"
        private const val EXTRA_TITLE = "ch.beekeeper.sdk.ui.activities.ImagesActivity.title"
        private const val EXTRA_SUBTITLE = "ch.beekeeper.sdk.ui.activities.ImagesActivity.subtitle"
        /**
         * Also used as the key for the page saved in onSaveInstanceState, so the same key is read
         * from both bundles in onCreate.
         */
        private const val EXTRA_POSITION = "ch.beekeeper.sdk.ui.activities.ImagesActivity.position"

        @AnimRes
        val transitionIn = R.anim.fade_in
    }

    private val imageUrls by lazy { extras.getStringArray(EXTRA_IMAGE_URLS) ?: arrayOf() }
    private val previewUrls by lazy { extras.getStringArray(EXTRA_PREVIEW_URLS) ?: arrayOf() }
    /**
     * Copies the Parcelable array into Array<Intent?>. A null entry marks an image page and a
     * non-null entry marks a video page at the same index.
     */
    private val videoIntents by lazy {
        val intents = extras.getParcelableArray(EXTRA_VIDEO_INTENTS) ?: arrayOf()
        Array(intents.size) { i -> intents[i] as Intent? }
    }
    private val titleText by lazy { extras.getString(EXTRA_TITLE, "") }
    private val subtitle by lazy { extras.getString(EXTRA_SUBTITLE, "") }

    private var position = 0
    private var uiVisible = true

    /**
     * Holds the download being watched. Its listener is attached in startDownloading and removed
     * in cancelDownload or onDownloadComplete.
     */
    private val fileDownload = SingleItemWrapper<FileDownload>()
    /**
     * A non-null dialog means a download is running, and isDownloadInProgress is derived from it
     * alone.
     */
    private var downloadingDialog: ProgressDialog? = null
    private val isDownloadInProgress get() = downloadingDialog != null
    private val currentImageUrl get() = imageUrls[pager.currentItem]
    /**
     * Shareable only when the feature flag allows it and the page has no video intent. getOrNull
     * treats an out-of-range page as an image.
     */
    private val isCurrentMediaShareable get() = preferences.featureFlags.canShareContent() && videoIntents.getOrNull(pager.currentItem) == null

    private lateinit var downloadUtils: FileDownloadUtils
    /**
     * Fires on any change to the wrapped download, not only completion, so onDownloadComplete
     * filters for a final state.
     */
    private val downloadCompleteListener = { _: OrderedCollectionChangeSet? -> onDownloadComplete() }

    private val appBar: AppBarLayout by bindView(R.id.app_bar)
    private val pager: ViewPager by bindView(R.id.beekeeper_image_pager)
    private val titleView: TextView by bindView(R.id.image_title)
    private val subtitleView: TextView by bindView(R.id.image_subtitle)

    @get:AnimRes
    override val transitionOut: Int
        get() = R.anim.fade_out

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.images_activity)
        title = ""

        appBar.setupForTransparentStatusBar()

        // Requires all three array extras and non-empty image and video arrays of equal size. It
        // finishes before any pager setup, so later code never indexes mismatched arrays.
        if (!(extras.containsKey(EXTRA_IMAGE_URLS) && extras.containsKey(EXTRA_PREVIEW_URLS) && extras.containsKey(EXTRA_VIDEO_INTENTS))
            || (imageUrls.isEmpty() || videoIntents.isEmpty() || imageUrls.size != videoIntents.size)
        ) {
            finish()
            return
        }
        // A saved page, e.g. after rotation, wins over the launch extra. Without either, the pager
        // starts at 0.
        position = if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_POSITION))
            savedInstanceState.getInt(EXTRA_POSITION)
        else if (extras.containsKey(EXTRA_POSITION))
            extras.getInt(EXTRA_POSITION)
        else 0

        pager.adapter = ImagePagerAdapter(supportFragmentManager, previewUrls, imageUrls, videoIntents)
        pager.currentItem = position
        // Recreating the menu on each page change re-evaluates share visibility for the newly
        // shown item.
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                invalidateOptionsMenu()
            }
        })
        titleView.text = titleText
        subtitleView.text = subtitle

        downloadUtils = destroyer.own(FileDownloadUtils(context))

        setupShareButton()

        // On destroy, removes the download listener, drops an unfinished download and dismisses
        // the dialog.
        destroyer.own {
            cancelDownload()
            System.gc()
        }
    }

    private fun setupShareButton() {
        // Each connectivity change invalidates the menu, so the share button appears or hides with
        // the network.
        restarter.own(RestarterUtil.attach(network.connectivityChanges) { invalidateOptionsMenu() })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(EXTRA_POSITION, pager.currentItem)
        super.onSaveInstanceState(outState)
    }

    override val actionBarBackgroundColor: Int
        get() = ColorUtils.adjustAlpha(Color.BLACK, 0.2f)

    override val actionBarForegroundColor: Int
        get() = Color.WHITE

    override val hasTransparentStatusBar = true

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        inflateMenu(menu, R.menu.images_activity)
        // Shown only when online and the current page is shareable.
        menu.findItem(R.id.menubtn_share_image).setVisible(network.isOnline && isCurrentMediaShareable)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.menubtn_share_image) {
            shareCurrentImage()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    private fun shareCurrentImage() {
        // Taps are ignored while the dialog is up. A finished cached file is shared directly, or
        // downloaded again if its file is gone. Otherwise it downloads when online and shows an
        // error offline.
        if (isDownloadInProgress) {
            return
        }
        val url = currentImageUrl
        val downloadData = downloadUtils.getFile(url)
        if (downloadData.hasItem() && downloadData.item!!.isFinished) {
            try {
                shareFile(downloadData.item!!)
            } catch (e: FileNotFoundException) {
                startDownloading(url)
            }
        } else {
            if (network.isOnline) {
                startDownloading(url)
            } else {
                showSnackbar(R.string.error_image_download_failed)
            }
        }
    }

    private fun startDownloading(imageUrl: String) {
        // The wrapper is set before the listener is attached, so the listener sees this URL's
        // download. The dialog is shown first so repeated taps are blocked.
        fileDownload.setData(downloadUtils.getFile(imageUrl))

        try {
            showDownloadingDialog()
            fileDownload.addChangeListener(downloadCompleteListener)
            downloadUtils.startDownload(imageUrl, buildFileName(imageUrl))
        } catch (e: Exception) {
            // IllegalArgumentException and IllegalStateException are not logged, but every failure
            // still shows the error and hides the dialog.
            if (e !is IllegalArgumentException && e !is IllegalStateException) {
                logException(e)
            }
            showSnackbar(R.string.error_image_download_failed)
            hideDownloadingDialog()
        }
    }

    private fun buildFileName(imageUrl: String): String {
        // Example: subtitle "My Trip" and title "day 1" give "My_Trip_day_1". With a hash of
        // -12345 the name becomes "My_Trip_day_1-12345.jpg", so the sign appears as a hyphen.
        return ("$subtitle" + "_" + titleText).replace("[^a-zA-Z0-9.-]".toRegex(), "_") + imageUrl.hashCode() + ".jpg"
    }

    private fun showDownloadingDialog() {
        if (isDownloadInProgress) {
            return
        }
        // Cancelling the dialog with back or an outside tap routes to cancelDownload.
        downloadingDialog = CommonDialogs.showProgressDialog(this, R.string.status_downloading)
        downloadingDialog?.setCancelable(true)
        downloadingDialog?.setOnCancelListener { cancelDownload() }
    }

    private fun cancelDownload() {
        // Only unfinished downloads are removed. A finished one stays and can be found again by
        // getFile on the next share.
        fileDownload.removeChangeListener(downloadCompleteListener)
        if (fileDownload.hasItem()) {
            if (!fileDownload.item!!.isFinished) {
                downloadUtils.removeDownload(fileDownload.item!!)
            }
            fileDownload.setData(null)
        }
        hideDownloadingDialog()
    }

    private fun onDownloadComplete() {
        // Intermediate changes are ignored until the download is finished or failed.
        if (!fileDownload.hasItem() || (!fileDownload.item!!.isFinished && !fileDownload.item!!.isFailed)) {
            return
        }
        hideDownloadingDialog()
        // Removed before sharing so later changes to the same record cannot trigger a second
        // share.
        fileDownload.removeChangeListener(downloadCompleteListener)
        if (fileDownload.item!!.isFinished) {
            try {
                shareFile(fileDownload.item!!)
            } catch (e: FileNotFoundException) {
                showSnackbar(R.string.error_image_download_failed)
            }
        } else {
            showSnackbar(R.string.error_image_download_failed)
        }
    }

    private fun hideDownloadingDialog() {
        if (downloadingDialog != null) {
            downloadingDialog!!.dismiss()
        }
        downloadingDialog = null
    }

    /**
     * FileNotFoundException reaches the caller, which retries the download or shows an error. A
     * missing app to open the file is handled here with a snackbar.
     */
    @Throws(FileNotFoundException::class)
    private fun shareFile(file: FileDownload) {
        try {
            downloadUtils.openFile(file, true)
        } catch (e: ActivityNotFoundException) {
            showSnackbar(R.string.error_no_application_for_file)
        }
    }

    /**
     * The first back press restores hidden chrome, and only a press with chrome visible leaves the
     * activity.
     */
    override fun onBackButton() {
        if (!uiVisible) {
            toggleUI()
        } else {
            super.onBackButton()
        }
    }

    @JvmOverloads
    fun toggleUI(visible: Boolean = !uiVisible) {
        if (visible) {
            showUI()
        } else {
            hideUI()
        }
    }

    fun showUI() {
        // Guarded by uiVisible, so repeated calls don't restart the animations.
        if (!uiVisible) {
            uiVisible = true
            AnimationUtils.fadeIn(titleView)
            AnimationUtils.fadeIn(subtitleView)
            AnimationUtils.fadeIn(toolbar!!)
        }
    }

    fun hideUI() {
        if (uiVisible) {
            uiVisible = false
            AnimationUtils.fadeOut(titleView)
            AnimationUtils.fadeOut(subtitleView)
            // The toolbar is hidden only after its fade-out ends.
            AnimationUtils.fadeOut(toolbar!!, object : AnimationListener() {
                override fun onAnimationEnd(animation: Animation) {
                    toolbar!!.setVisible(false)
                }
            })
        }
    }

    /**
     * Collects entries in parallel lists. mediaPositions maps each accepted Medium, by its index
     * in media, to its index in imageUrls. Entries added through image(Uri) have no Medium, so
     * they can't be chosen with selected().
     */
    class IntentBuilder(private val context: Context) {
        private val intent = Intent(context, ImagesActivity::class.java)
        private val media = mutableListOf<Medium>()
        private val mediaPositions = mutableListOf<Int>()
        private val imageUrls = mutableListOf<String>()
        private val previewUrls = mutableListOf<String>()
        private val videoIntents = mutableListOf<Intent?>()
        private var selectedMedium: Medium? = null
        private var reverse = false

        fun selected(selectedMedium: Medium) = apply {
            this.selectedMedium = selectedMedium
        }

        fun title(title: String) = apply { intent.putExtra(EXTRA_TITLE, title) }

        fun subtitle(subtitle: String) = apply { intent.putExtra(EXTRA_SUBTITLE, subtitle) }

        /**
         * Skips media that fail includeMedium or lack a preview or full URL, so skipped media get
         * no position. The preview is the best version for the given width.
         */
        fun images(media: List<Medium>, width: Int) = apply {
            media.forEach { medium ->
                if (medium.includeMedium) {
                    val preview = MediumUtil.getBestVersionForWidth(medium, width)
                    val image = MediumUtil.getBestVersion(medium)
                    if (preview.url != null && image.url != null) {
                        mediaPositions.add(imageUrls.size)
                        previewUrls.add(preview.url!!)
                        imageUrls.add(image.url!!)
                        this@IntentBuilder.media.add(medium)
                        videoIntents.add(if (medium.isVideo) VideoActivity.IntentBuilder(context, medium).build() else null)
                    }
                }
            }
        }

        fun image(medium: Medium, width: Int) = images(listOf(medium), width)

        fun image(imageUrl: Uri) = apply {
            imageUrls.add(imageUrl.toString())
            previewUrls.add(imageUrl.toString())
            videoIntents.add(null)
        }

        fun reverse() = apply {
            reverse = true
        }

        /**
         * Example: media [A, B, C] with B selected gives position 1. Reversed with three URLs,
         * that becomes 3 - 1 - 1 = 1, and A would become 2. An unknown or absent selection gives
         * 0, which is the last item when reversed. Empty lists would give -1, which onCreate
         * rejects by finishing.
         */
        fun build(): Intent {
            var position = selectedMedium?.let {
                media.indexOf(it).takeIf { it >= 0 }?.let { mediaPositions[it] }
            } ?: 0
            if (reverse) {
                previewUrls.reverse()
                imageUrls.reverse()
                videoIntents.reverse()
                position = imageUrls.size - position - 1
            }
            intent.putExtra(EXTRA_PREVIEW_URLS, previewUrls.toTypedArray())
            intent.putExtra(EXTRA_IMAGE_URLS, imageUrls.toTypedArray())
            intent.putExtra(EXTRA_VIDEO_INTENTS, videoIntents.toTypedArray<Intent?>())
            intent.putExtra(EXTRA_POSITION, position)
            return intent
        }

        /**
         * Images are always accepted, and videos only once they are ready.
         */
        private val Medium.includeMedium get() = isImage || (isVideo && isReady)
    }

}
