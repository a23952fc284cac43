/*
 * When invoked, asks the activity to show its dialog for reporting the current post.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.core.model.Post

internal class ShowActionsListReportPostAction(private val post: Post, private val activity: StreamPostActivity) : Function0<Unit> {
    override fun invoke() {
        activity.showReportPostDialog()
    }
}
