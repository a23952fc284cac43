/*
 * Builds and shows the options menu for a tapped comment, choosing entries by who wrote it and
 * whether the viewer moderates the stream. Authors get edit and delete. Non-moderators get a
 * report entry, or an inert "reported" entry once they have reported the comment. Moderators get
 * an admin removal on other users' comments. Each entry only opens a follow-up dialog on the
 * activity.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dialogs.MenuDialogBuilder
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.extensions.color

internal class StreamPostActivityCommentClickListener(private val activity: StreamPostActivity) : Function1<Comment, Unit> {
    override fun invoke(comment: Comment) {
        // The builder is reassigned from each addEntry result, so every step keeps the instance
        // that call returned.
        var builder = MenuDialogBuilder(activity.context)

        if (comment.isPostedByUser) {
            builder = builder.addEntry(R.string.btn_edit, {
                activity.analytics.trackCommentEditingBegan(comment)
                activity.showEditCommentDialog(comment)
            })

            builder = builder.addEntry(R.string.btn_delete, {
                activity.showDeleteCommentDialog(comment, isAdminRemoval = false)
            }, activity.color(R.color.warning_link))
        }

        // Reporting is offered to non-moderators only
        if (comment.isReportable && !activity.hasStreamModeratorPermissions) {
            builder = if (comment.isReportedByUser) {
                // Entry without action for comments the user already reported
                builder.addEntry(R.string.btn_reported)
            } else {
                builder.addEntry(R.string.btn_report_comment, {
                    activity.showReportCommentDialog(comment)
                })
            }
        }

        // Only a moderator can delete another user's comment
        if (!comment.isPostedByUser && activity.hasStreamModeratorPermissions) {
            builder = builder.addEntry(R.string.btn_admin_remove_comment, {
                activity.showDeleteCommentDialog(comment, isAdminRemoval = true)
            }, activity.color(R.color.warning_link))
        }

        // A comment by another user that cannot be reported, seen by a non-moderator, matches no
        // block, so the titled menu has no entries.
        builder.setTitle(R.string.title_comment_options)
                .showIfPossible()
    }
}
