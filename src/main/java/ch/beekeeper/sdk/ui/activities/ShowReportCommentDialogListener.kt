/*
 * Dialog button handler that reports the held comment through the activity's comment controller,
 * showing a confirmation snackbar only after that promise resolves, and passing the promise to
 * handleActionPromise.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.DialogInterface
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.ui.R

internal class ShowReportCommentDialogListener(private val activity: StreamPostActivity, private val comment: Comment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.handleActionPromise(activity.commentController.reportComment(comment.id).done { activity.showSnackbar(R.string.message_comment_reported) })
    }
}
