/*
 * Builds and shows the post editor's alert dialogs. One asks the user to confirm removing a
 * medium, with a message that depends on its upload state and an optional retry button. The other
 * two are plain error notices. Button callbacks pass a medium id or file upload id to
 * PostDraftController, and every dialog is shown through showIfPossible.
 */
package ch.beekeeper.sdk.ui.dialogs

import android.content.Context
import android.content.DialogInterface
import android.text.format.Formatter

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.core.model.local.MediumWrapper.State
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.PostDraftController

object StreamPostEditorDialogs {
    /**
     * Remove deletes by medium id when a medium is present, otherwise by file upload id. The `!!`
     * calls rely on the has-flags matching the non-null fields. Cancel only closes the dialog.
     */
    fun showMediumRemoveDialog(context: Context, postDraftController: PostDraftController, mediumWrapper: MediumWrapper) {
        val mediumRemoveMessage = getMediumRemoveMessage(mediumWrapper)
        var builder = AlertDialog.Builder(context)
            .setMessage(mediumRemoveMessage)
            .setPositiveButton(R.string.btn_remove) { dialog: DialogInterface?, which: Int ->
                if (mediumWrapper.hasMedium) {
                    postDraftController.removeMediumFromPost(mediumWrapper.medium!!.id)
                } else if (mediumWrapper.hasFileUpload) {
                    postDraftController.removeFileUploadFromPost(mediumWrapper.fileUpload!!.id)
                }
            }
            .setNegativeButton(R.string.btn_cancel, null)
        // Retry is offered only for a file upload that has failed and is not too big, so a too-big
        // failure gets just Remove and Cancel.
        if (isMediumUploadRetryAllowed(mediumWrapper)) {
            builder = builder.setNeutralButton(R.string.btn_retry) { dialog: DialogInterface?, which: Int ->
                if (mediumWrapper.hasFileUpload) {
                    postDraftController.retryUpload(mediumWrapper.fileUpload!!.id)
                }
            }
        }
        builder.showIfPossible()
    }

    private fun isMediumUploadRetryAllowed(mediumWrapper: MediumWrapper): Boolean {
        return mediumWrapper.hasFileUpload &&
            mediumWrapper.fileUpload!!.hasFailed &&
            !mediumWrapper.fileUpload!!.isFileTooBig
    }

    @StringRes
    private fun getMediumRemoveMessage(mediumWrapper: MediumWrapper): Int {
        // Pending and pre-processing videos share one message, and any state not listed here falls
        // back to the image delete confirmation.
        return when (mediumWrapper.state) {
            State.UPLOADING_IMAGE -> R.string.warning_image_still_uploading
            State.UPLOADING_VIDEO -> R.string.warning_video_still_uploading
            State.FAILED_IMAGE -> R.string.warning_failed_image
            State.FAILED_VIDEO -> R.string.warning_failed_video
            State.PENDING_VIDEO,
            State.PRE_PROCESSING_VIDEO -> R.string.warning_pending_video
            State.READY_VIDEO -> R.string.warning_confirm_delete_video
            else -> R.string.warning_confirm_delete_img
        }
    }

    fun showFailedMediaError(context: Context) {
        val builder = AlertDialog.Builder(context)
            .setMessage(R.string.error_failed_video_in_composer)
            .setPositiveButton(R.string.btn_ok, null)
        builder.showIfPossible()
    }

    fun showMediumTooBigError(context: Context, maxSize: Long) {
        val warningText = context.getString(R.string.warning_failed_video_too_big)
        // maxSize is in bytes. Formatter shortens it for display, so 10485760 shows as about 10
        // MB, and the result fills the warning's placeholder.
        val spanned = StringFormatter.format(warningText, Formatter.formatShortFileSize(context, maxSize))
        val builder = AlertDialog.Builder(context)
            .setMessage(spanned)
            .setPositiveButton(R.string.btn_ok, null)
        builder.showIfPossible()
    }
}
