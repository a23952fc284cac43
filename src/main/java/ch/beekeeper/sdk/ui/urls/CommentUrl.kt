/*
 * Opens a post with a forced refresh, focused on one comment, for links such as
 * "/posts/12/comments/34".
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context

import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class CommentUrl(result: MatchResult) : PostUrl(result) {

    /**
     * Read from the route match on every access. In the example above it gives 34.
     */
    val commentId: Int
        get() = result.getMatchedInt(PARAM_COMMENT_ID)

    override fun execute(context: Context) {
        val intent = StreamPostActivity
                .IntentBuilder(context, postId)
                .forceUpdate(true)
                .commentId(commentId)
                .build()
        intent.startActivity(context)
    }

    companion object {

        private const val PARAM_COMMENT_ID = "comment_id"

        /**
         * The placeholder names have to match the parameters read by PostUrl and this class.
         */
        val PATH_EXPRESSIONS = setOf(
                "/posts/<post_id:[0-9]+>/comments/<comment_id:[0-9]+>",
                "/post/<post_id:[0-9]+>/comment/<comment_id:[0-9]+>")
    }
}
