/*
 * Opens a post with a forced refresh and commenting started, for links such as
 * "/posts/12/comments".
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context

import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class CommentsUrl(result: MatchResult) : PostUrl(result) {

    override fun execute(context: Context) {
        val intent = StreamPostActivity
                .IntentBuilder(context, postId)
                .forceUpdate(true)
                .startCommenting(true)
                .build()
        intent.startActivity(context)
    }

    companion object {

        /**
         * There is no trailing segment, so a comment ID goes to CommentUrl's patterns.
         */
        val PATH_EXPRESSIONS = setOf(
                "/posts/<post_id:[0-9]+>/comments",
                "/post/<post_id:[0-9]+>/comment")
    }
}
