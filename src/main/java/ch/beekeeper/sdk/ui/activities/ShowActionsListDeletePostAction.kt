/*
 * Opens the activity's delete-post dialog as the author's own deletion, not a moderator removal.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.core.model.Post

internal class ShowActionsListDeletePostAction(private val post: Post, private val activity: StreamPostActivity) : Function0<Unit> {
    override fun invoke() {
        activity.showDeletePostDialog(isAdminRemoval = false)
    }
}
