/*
 * Opens an attachment given as a URL by downloading it and then showing the local file. onCreate
 * starts the download at most once per view model, so the activity can be recreated without
 * starting it again. When offline it opens an already finished download or shows an error. A
 * restarter callback on the download data keeps the loading view in step and calls checkDownload,
 * which acts once when the download ends: images and videos open in this SDK's own screens, other
 * files go to fileDownloadUtils.openFile. Every error dialog finishes the activity when it closes.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.core.model.local.FileDownload
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.extensions.bindViewModelOf
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.viewmodels.AttachmentViewModel
import java.io.FileNotFoundException
import kotterknife.bindView

class AttachmentActivity : BaseActivity() {

    /**
     * Read from the extras under EXTRA_URL, which only IntentBuilder sets; the mime type and file
     * name below come from this URL's query string.
     */
    private val attachmentUrl: Uri by lazy { extras.getParcelable(EXTRA_URL) }

    private val mimeType: String? by lazy { attachmentUrl.getQueryParameter(QUERY_PARAM_MIME_TYPE) }

    /**
     * Null when the query parameter is absent; onCreate then uses a temporary name generated from
     * mimeType.
     */
    private val fileName: String? by lazy { attachmentUrl.getQueryParameter(QUERY_PARAM_FILE_NAME) }

    /**
     * Built with the activity context and passed through destroyer.own.
     */
    private val fileDownloadUtils by lazy { destroyer.own(FileDownloadUtils(context)) }

    /**
     * Download record looked up by the URL's string form, the same URL passed to startDownload.
     */
    private val fileDownloadData by lazy { fileDownloadUtils.getFile(attachmentUrl.toString()) }

    private val viewModel by bindViewModelOf(AttachmentViewModel::class.java)

    private val loadingView by bindView<View>(R.id.beekeeper_loading)

    // 2: download finished, 3: download failed
    private val downloadState get() = FileDownloadUtils.getDownloadState(fileDownloadData)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.attachment_activity)

        // downloadStarted is kept in the view model, so a recreated activity does not start a
        // second download.
        if (!viewModel.downloadStarted) {
            viewModel.downloadStarted = true

            // When online, a new download starts even if an earlier one for this URL has finished.
            if (network.isOnline) {
                fileDownloadUtils.startDownload(attachmentUrl, fileName ?: FileUtils.generateTemporaryFileName(mimeType), mimeType)
            } else if (downloadState == FileDownload.STATE_FINISHED) {
                // Marked as handled before opening, so the restarter callback's checkDownload
                // returns early instead of opening the file a second time.
                viewModel.downloadTerminationHandled = true
                openFileOrFail()
            } else {
                showError(R.string.error_cannot_download_file_in_offline_mode)
            }
        }
        // Runs whenever the download data changes; the loading view shows only while an item
        // exists and is not terminated, so a null item hides it.
        restarter.own(RestarterUtil.attach(fileDownloadData) {
            loadingView.setVisible(fileDownloadData.item?.isTerminated == false)
            checkDownload()
        })
    }

    private fun checkDownload() {
        if (viewModel.downloadTerminationHandled)
            return

        // The handled flag is set only for a terminated item; otherwise the state is still checked
        // below but may fire again on the next change.
        if (fileDownloadData.item?.isTerminated == true)
            viewModel.downloadTerminationHandled = true

        when (downloadState) {
            FileDownload.STATE_FINISHED -> openFileOrFail()
            FileDownload.STATE_FAILED -> showError()
            else -> Unit
        }
    }

    /**
     * The activity finishes only once opening returns normally; a missing viewer app or a missing
     * file shows an error whose dismissal finishes it.
     */
    private fun openFileOrFail() {
        try {
            openFile()
            finish()
        } catch (exception: ActivityNotFoundException) {
            showError(R.string.error_no_application_for_file)
        } catch (exception: FileNotFoundException) {
            showError(R.string.error_downloaded_file_not_found)
        }
    }

    @Throws(FileNotFoundException::class)
    private fun openFile() {
        // With no item nothing is opened, and openFileOrFail still finishes the activity.
        fileDownloadData.item?.let { fileDownload ->
            logInfo("Opening downloaded file: ${fileDownload.url}")
            if (!handleOpeningInternally(fileDownload)) {
                fileDownloadUtils.openFile(fileDownload)
            }
        }
    }

    /**
     * Returns true only when an internal screen was started; false makes openFile fall back to
     * fileDownloadUtils.openFile, including when no local URI is found.
     */
    private fun handleOpeningInternally(fileDownload: FileDownload): Boolean {
        val mimeType = fileDownloadUtils.getMimeType(fileDownload)
        return when {
            FileUtils.isImage(mimeType) -> {
                val fileUri = fileDownloadUtils.getUriForDownloadedFile(fileDownload.downloadManagerId)
                if (fileUri != null) {
                    ImagesActivity.IntentBuilder(context)
                            .image(fileUri)
                            .build()
                            .startActivity(this)
                    return true
                } else {
                    logException(Exception("Failed to get local URI of downloaded file"))
                    return false
                }
            }
            FileUtils.isVideo(mimeType) -> {
                val fileUri = fileDownloadUtils.getUriForDownloadedFile(fileDownload.downloadManagerId, true)
                if (fileUri != null) {
                    VideoActivity.IntentBuilder(context, fileUri)
                            .build()
                            .startActivity(this)
                    return true
                } else {
                    logException(Exception("Failed to get local URI of downloaded file"))
                    return false
                }
            }
            else -> return false
        }
    }

    /**
     * A null message falls back to the generic load error; if showIfPossible yields null the
     * activity finishes at once.
     */
    private fun showError(@StringRes message: Int? = null) {
        AlertDialog.Builder(context)
                .setMessage(message ?: R.string.error_failed_to_load)
                .setNegativeButton(R.string.btn_ok, null)
                .setOnDismissListener { finish() }
                .showIfPossible() ?: finish()
    }

    class IntentBuilder(context: Context, url: Uri) {

        private val intent = Intent(context, AttachmentActivity::class.java).apply {
            putExtra(EXTRA_URL, url)
        }

        fun build() = intent
    }

    companion object {
        private const val EXTRA_URL = "ch.beekeeper.sdk.ui.activities.AttachmentActivity.url"
        private const val QUERY_PARAM_MIME_TYPE = "mime-type"
        private const val QUERY_PARAM_FILE_NAME = "file-name"
    }
}
