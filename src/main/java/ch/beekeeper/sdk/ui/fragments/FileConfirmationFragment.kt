/*
 * Shows each attached file in turn so the user can accept or skip it, then returns the accepted
 * URIs to the caller. Images get a fullscreen preview, and other files show their name and size.
 * Builder packs the URI list into the arguments. onStart asks for storage permission; a grant
 * renders the current file through updateViews, and a refusal closes the screen. Confirming adds
 * the current URI and back skips it, and both go through advanceOrCommit, which either moves
 * fileIndex forward or, after the last file (at most six are shown), sets RESULT_OK with the
 * accepted list and finishes.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.format.Formatter
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.GlideImageView
import ch.beekeeper.sdk.ui.utils.PermissionManager
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import kotlin.math.min

import kotterknife.bindView

/**
 * Fragment allowing users to confirm sending one or multiple files.
 *
 * The files to confirm are passed in through [Builder]; the confirmed files are returned in the result intent.
 */
class FileConfirmationFragment : BaseFragment() {
    companion object {
        private const val ARG_FILES = "files"
        /**
         * Only the first MAX_FILES URIs are ever shown, so any extra ones are never confirmed or
         * returned.
         */
        private const val MAX_FILES = 6
    }

    class Builder(files: List<Uri>) : FragmentBuilder<FileConfirmationFragment> {
        private val arguments = Bundle().apply {
            putParcelableArrayList(ARG_FILES, ArrayList(files))
        }

        override fun build(): FileConfirmationFragment = FileConfirmationFragment().apply {
            this.arguments = this@Builder.arguments
        }
    }

    /**
     * Position in fileUris of the file on screen; only advanceToNextFile changes it, and
     * hasNextFile keeps it below min(fileUris.size, MAX_FILES).
     */
    private var fileIndex = 0

    /**
     * Falls back to an empty list when the argument is absent.
     */
    private val fileUris by lazy { args.getParcelableArrayList<Uri>(ARG_FILES) ?: arrayListOf() } // attachment files to confirm
    private val confirmedUris = arrayListOf<Uri>() // confirmed files
    private val currentFile: Uri get() = fileUris[fileIndex]
    /**
     * Read from the config on every access, so the limit follows the current preferences.
     */
    private val maxFileSize: Long get() = preferences.config.maxFileSize

    private val imageView by bindView<GlideImageView>(R.id.fullscreen_media)
    private val fileView by bindView<View>(R.id.file_info_container)
    private val fileNameView by bindView<TextView>(R.id.file_info_name)
    private val fileSizeView by bindView<TextView>(R.id.file_info_size)
    private val fileSizeErrorView by bindView<TextView>(R.id.file_info_size_error)

    override val layoutResource = R.layout.file_confirmation_fragment

    private val permissionManager = PermissionManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A grant draws the current file; a refusal finishes without setting a result here.
        restarter.own(RestarterUtil.attach(permissionManager.permissionResponses) {
            if (it.isGranted) {
                updateViews()
            } else {
                finish()
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The error text is built once with the formatted limit; updateViews only toggles its
        // visibility.
        this.fileSizeErrorView.text = StringFormatter.format(getString(R.string.error_file_too_big), Formatter.formatFileSize(context!!, maxFileSize))
    }

    override fun onStart() {
        super.onStart()
        // Requested on every start; the answer comes back through onRequestPermissionsResult and
        // the subscription made in onCreate.
        permissionManager.requestStorage(context!!, this)
    }

    override fun onCreateOptionsMenu(menu: Menu) {
        // Without permission no menu is inflated, so nothing can be confirmed before access is
        // granted.
        if (permissionManager.hasStoragePermission(context!!)) {
            inflateMenu(menu, R.menu.file_confirmation_fragment)
            // Confirm is hidden for oversized files, so such a file can only be skipped with back.
            menu.findItem(R.id.menubtn_confirm_send).isVisible = !isFileTooLarge()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menubtn_confirm_send) {
            confirmCurrentFile()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back never leaves directly: it skips the current file without adding it, and on the last
     * file it submits whatever was confirmed so far.
     */
    override fun handleBackPressed(): Boolean = true.also { advanceOrCommit() }

    // MARK: - Flow

    private fun confirmCurrentFile() {
        confirmedUris.add(currentFile)
        advanceOrCommit()
    }

    private fun advanceOrCommit() {
        if (hasNextFile()) {
            advanceToNextFile()
        } else {
            submitConfirmedFiles()
        }
    }

    private fun hasNextFile(): Boolean {
        // Example: with 10 URIs the cap is 6, so at index 5 the check 6 < 6 fails and submission
        // follows; with 2 URIs at index 0, 1 < 2 advances.
        return (fileIndex + 1) < min(fileUris.size, MAX_FILES)
    }

    private fun advanceToNextFile() {
        fileIndex++
        updateViews()
    }

    private fun submitConfirmedFiles() {
        val intent = Intent().apply {
            // The receiver must read the list under this exact key.
            putParcelableArrayListExtra("ch.beekeeper.sdk.ui.activities.FileConfirmationActivity.files", ArrayList(confirmedUris))
        }
        setResult(RESULT_OK, intent)
        finish()
    }

    // MARK: - View

    private fun updateViews() {
        // Images skip the name, size and error views, but the menu still applies the size limit
        // through isFileTooLarge.
        if (FileUtils.isImage(currentFile, context!!.contentResolver)) {
            setTitle(R.string.title_send_photo)
            imageView.setVisible(true)
            fileView.setVisible(false)
            imageView.loadUri(currentFile, glide)
        } else {
            setTitle(R.string.title_send_file)
            imageView.setVisible(false)
            fileView.setVisible(true)
            fileNameView.text = FileUtils.getFileName(context!!, currentFile) ?: ""
            fileSizeView.text = Formatter.formatShortFileSize(context, FileUtils.getSize(context!!, currentFile))
            fileSizeErrorView.setVisible(isFileTooLarge())
        }
        // Rebuilds the menu so the confirm button's visibility matches the newly shown file.
        invalidateOptionsMenu()
    }

    private fun isFileTooLarge(): Boolean {
        // The comparison is strict, so a file exactly at the limit is accepted; the size is
        // queried afresh on each call.
        return FileUtils.getSize(context!!, currentFile) > maxFileSize
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwards the result to permissionManager, which emits on permissionResponses, the stream
        // observed in onCreate.
        permissionManager.handle(requestCode, permissions, grantResults)
    }
}
