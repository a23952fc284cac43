/*
 * When invoked, records in analytics that editing of the post began, then asks the activity to
 * open the post editor.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.core.model.Post

internal class ShowActionsListEditPostAction(private val post: Post, private val activity: StreamPostActivity) : Function0<Unit> {
    override fun invoke() {
        activity.analytics.trackPostEditingBegan(post)
        activity.editPost()
    }
}
