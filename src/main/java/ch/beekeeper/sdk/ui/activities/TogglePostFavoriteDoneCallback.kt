/*
 * After a favorite toggle completes, shows a snackbar chosen from the post's state after the
 * toggle, so isFavorite false means the post was just unfavorited; an invalid post gets no
 * message.
 */
package ch.beekeeper.sdk.ui.activities

import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.ui.R
import org.jdeferred.DoneCallback

internal class TogglePostFavoriteDoneCallback(val post: Post, val activity: StreamPostActivity) : DoneCallback<Any?> {
    override fun onDone(result: Any?) {
        if (post.isValid) {
            val resourceId = if (!post.isFavorite) {
                R.string.message_post_unfavorited
            } else {
                R.string.message_post_favorited
            }

            activity.showSnackbar(resourceId)
        }
    }
}
