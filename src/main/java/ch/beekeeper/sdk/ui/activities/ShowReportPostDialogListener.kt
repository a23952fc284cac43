/*
 * Dialog button handler that reports the post currently loaded in the activity, showing a
 * confirmation snackbar once the report promise resolves.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.DialogInterface
import ch.beekeeper.sdk.ui.R

internal class ShowReportPostDialogListener(val activity: StreamPostActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val post = activity.postData.item
        // With no post loaded, the click does nothing.
        if (post != null) {
            activity.handleActionPromise(activity.postController.reportPost(post.id).done { activity.showSnackbar(R.string.message_post_reported) })
        }
    }
}
