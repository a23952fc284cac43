/*
 * Shows a file attachment as a single square icon whose look and click action follow the
 * attachment's upload state and the state of its local download record. `fileData` holds the
 * attachment. `fileDownloadData` holds the matching download, looked up by the attachment URL
 * through `FileDownloadUtils`. That helper exists only while the view is attached to a window.
 * Changes to the download record come back through the restarter and redraw the icon and spinner.
 * They also open the file once a download this view watched comes to an end. Taps call `onClick`,
 * which starts, cancels or offers to open, share or delete the download, depending on the current
 * state.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.ActivityNotFoundException
import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.data.RealmSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.local.FileDownload
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dialogs.MenuDialogBuilder
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils
import ch.beekeeper.sdk.ui.utils.IconFilter
import ch.beekeeper.sdk.ui.utils.SnackbarUtil
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.isOnScreen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import java.io.FileNotFoundException

import javax.inject.Inject

import kotterknife.bindView

import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds

import kotlin.properties.Delegates

class FileView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var preferences: UserPreferences

    @Inject
    lateinit var analytics: Analytics

    private val icon: ImageView by bindView(R.id.beekeeper_fileview_icon)
    private val progressIndicator: ProgressBar by bindView(R.id.beekeeper_fileview_progress)
    /**
     * The attachment shown. With no item, the whole view is hidden and every action does nothing.
     */
    val fileData = RealmSingleItemData<FileAttachment>()
    val fileDownloadData = SingleItemWrapper<FileDownload>()
    private val restarter = Restarter()
    /**
     * Null before attach and after detach, so starting, removing and opening downloads silently do
     * nothing then, and a rebind yields no download record.
     */
    private var downloadUtils: FileDownloadUtils? = null

    /**
     * Previous file download state, used to auto open downloaded file.
     */
    private var previousState: Int? = null

    /**
     * Changing the tint redraws the icon through `updateViewsToState`. Setting the same value does
     * nothing.
     */
    @get:ColorInt
    var color: Int by Delegates.observable(color(R.color.list_secondary_text)) { _, oldValue, newValue ->
        if (oldValue != newValue) {
            updateViewsToState()
        }
    }

    private val rotationAnimation by lazy {
        // The pivot is half the view size on both axes, so the spinner turns about its centre.
        val rotationPivot = dimen(R.dimen.file_view_size) / 2f
            RotateAnimation(0f, 360f, rotationPivot, rotationPivot).apply {
            interpolator = LinearInterpolator()
            duration = PROGRESS_SPINNER_ROTATION_DURATION.toMilliseconds
            repeatCount = Animation.INFINITE
            fillAfter = true
        }
    }

    init {
        injectDependencies(context)
        setContentView(R.layout.file_view)

        // The MATCH_PARENT/WRAP_CONTENT values are replaced at once. The view is always a fixed
        // square of `file_view_size`.
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            .apply {
                width = dimen(R.dimen.file_view_size)
                height = dimen(R.dimen.file_view_size)
            }

        setLayoutParams(layoutParams)

        // Two separate callbacks are attached to the download data: one redraws, and one checks
        // whether to auto-open. They run only between `restarter.start()` and `restarter.stop()`.
        restarter.own(RestarterUtil.attach(fileDownloadData) {
            updateViewsToState()
        })
        restarter.own(RestarterUtil.attach(fileDownloadData) {
            openWhenFinished()
        })
        icon.setOnClickListener { onClick() }
    }

    fun isUploading(): Boolean {
        return fileData.item?.isUploading ?: false
    }

    /**
     * 0: not downloaded, 1: downloading, 2: downloaded, 3: failed.
     */
    fun getDownloadState(): Int {
        return FileDownloadUtils.getDownloadState(fileDownloadData)
    }

    /**
     * Sharing disabled wins over everything and only shows a dialog. While uploading, taps are
     * ignored. An unknown state value matches no branch and does nothing. Downloading taps cancel
     * by removing the download.
     */
    fun onClick() {
        if (!preferences.featureFlags.canShareContent()) {
            openDownloadDisableDialog()
        } else if (!isUploading()) {
            when (getDownloadState()) {
                FileDownload.STATE_INITIAL -> {
                    analytics.trackFileAttachmentButtonTapped(fileData.item, true)
                    startDownload()
                }
                FileDownload.STATE_DOWNLOADING -> {
                    removeDownload()
                }
                FileDownload.STATE_FINISHED -> {
                    openOptionsDialog()
                }
                FileDownload.STATE_FAILED -> {
                    analytics.trackFileAttachmentButtonTapped(fileData.item, true)
                    startDownload()
                }
            }
        }
    }

    fun openDownloadDisableDialog() {
        MenuDialogBuilder(context)
            .setMessage(R.string.message_downloading_disabled)
            .setPositiveButton(R.string.btn_ok, null)
            .showIfPossible()
    }

    fun openOptionsDialog() {
        MenuDialogBuilder(context)
            .addEntry(R.string.btn_open_file) {
                analytics.trackFileAttachmentButtonTapped(fileData.item, false)
                openFile()
            }
            .addEntry(R.string.btn_share) {
                analytics.trackFileAttachmentButtonTapped(fileData.item, false)
                openFile(true)
            }
            .addEntry(R.string.btn_delete_locally) {
                removeDownload()
            }
            .setTitle(fileData.item?.name)
            .showIfPossible()
    }

    /**
     * IllegalArgument and IllegalState exceptions only show the error snackbar. Any other
     * exception is also logged before the same snackbar.
     */
    fun startDownload() {
        fileData.item?.let { fileAttachment ->
            try {
                downloadUtils?.startDownload(fileAttachment.url, fileAttachment.name, fileAttachment.mediaType)
            } catch (e: Exception) {
                if (e !is IllegalArgumentException && e !is IllegalStateException) {
                    logException(e)
                }
                SnackbarUtil.show(this, R.string.error_file_download_failed)
            }
        }
    }

    private fun removeDownload() {
        fileDownloadData.item?.let { file ->
            downloadUtils?.removeDownload(file)
        }
    }

    /**
     * With `send` true the file is handed on for sharing rather than opened. A missing handler app
     * and a missing file each get their own snackbar.
     */
    private fun openFile(send: Boolean = false) {
        fileDownloadData.item?.let { file ->
            try {
                downloadUtils?.openFile(file, send)
            } catch (e: ActivityNotFoundException) {
                SnackbarUtil.show(this, R.string.error_no_application_for_file)
            } catch (e: FileNotFoundException) {
                SnackbarUtil.show(this, R.string.error_downloaded_file_not_found)
            }
        }
    }

    /**
     * Auto-open needs a watched change from DOWNLOADING to FINISHED, with the view on screen. A
     * download that is already finished when first seen leaves `previousState` null, so it is
     * never opened. For example, the states null→FINISHED do not open the file, but
     * DOWNLOADING→FINISHED does.
     */
    private fun openWhenFinished() {
        val newState = getDownloadState()
        if (newState == FileDownload.STATE_FINISHED) {
            if (previousState != null && previousState == FileDownload.STATE_DOWNLOADING) {
                if (isOnScreen()) {
                    openFile()
                }
            }
        }
        previousState = newState
    }

    /**
     * The helper is built before the restarter starts and before the rebind, so the rebind can
     * look up the download. `previousState` is cleared so that reattaching does not auto-open.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        downloadUtils = FileDownloadUtils(context)
        previousState = null
        restarter.start()
        rebindFileDownload()
    }

    /**
     * Callbacks are stopped before the helper is destroyed and nulled, so no callback reaches a
     * destroyed helper.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        restarter.stop()
        downloadUtils?.destroy()
        downloadUtils = null
    }

    internal fun updateViewsToState() {
        isClickable = !isUploading()

        if (fileData.item != null) {
            val downloadState = getDownloadState()
            // Uploading and downloading both count as busy and share the same progress spinner.
            val isBusy = downloadState == FileDownload.STATE_DOWNLOADING || isUploading()

            if (isBusy) {
                // Progress below the minimum is raised to it. For example, 2% or a missing record
                // (0) shows 5%, while 40% shows 40%.
                val progress = Math.max(
                    fileDownloadData.item?.downloadProgressPercentage ?: 0,
                    MINIMAL_DISPLAYABLE_DOWNLOAD_PROGRESS_PERCENTAGE
                )

                // Animated progress changes need API 24 (N). Older versions set the value
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    progressIndicator.setProgress(progress, true)
                } else {
                    progressIndicator.progress = progress
                }

                // The rotation starts only if none is running, so frequent progress updates don't
                // restart the spin.
                if (progressIndicator.animation == null) {
                    progressIndicator.startAnimation(rotationAnimation)
                }
            } else {
                progressIndicator.clearAnimation()
                progressIndicator.animation = null
            }

            progressIndicator.setVisible(isBusy)
            setIcon(findIconResource())
        }

        // With no attachment, the icon and spinner are left as they were and only the whole view
        // is hidden.
        setVisible(fileData.hasItem())
    }

    @DrawableRes
    private fun findIconResource(): Int {
        // The icon priority matches `onClick`: locked first, then uploading, then the download
        // state. Unknown states fall back to the download icon.
        return if (!preferences.featureFlags.canShareContent()) {
            R.drawable.ic_locked
        } else if (isUploading()) {
            R.drawable.ic_upload
        } else {
            when (getDownloadState()) {
                FileDownload.STATE_INITIAL -> {
                    R.drawable.ic_file_download_black_24dp
                }
                FileDownload.STATE_DOWNLOADING -> {
                    R.drawable.ic_close_black_24dp
                }
                FileDownload.STATE_FINISHED -> {
                    R.drawable.ic_open_in_new_black_24dp
                }
                FileDownload.STATE_FAILED -> {
                    R.drawable.ic_error_outline_black_24dp
                }
                else -> {
                    R.drawable.ic_file_download_black_24dp
                }
            }
        }
    }

    private fun setIcon(@DrawableRes iconResource: Int) {
        val resources = context.resources
        icon.setImageDrawable(IconFilter.applyFilter(resources, iconResource, color))
    }

    fun setFileAttachment(fileAttachment: FileAttachment?) {
        fileData.setItem(fileAttachment)
        previousState = null
        rebindFileDownload()
    }

    /**
     * If the helper is null (detached), `getFile` is skipped and the download data is set to null.
     * After attach, this runs again and finds the record.
     */
    private fun rebindFileDownload() {
        if (fileData.hasItem()) {
            fileDownloadData.setData(downloadUtils?.getFile(fileData.item!!.url))
        } else {
            fileDownloadData.setData(null)
        }
    }

    companion object {
        /**
         * The spinner makes one full turn every 2 seconds, at a constant speed.
         */
        val PROGRESS_SPINNER_ROTATION_DURATION: TimeValue = 2.seconds

        /**
         * Display 5% instead of any progress below 5%.
         */
        const val MINIMAL_DISPLAYABLE_DOWNLOAD_PROGRESS_PERCENTAGE = 5
    }
}
