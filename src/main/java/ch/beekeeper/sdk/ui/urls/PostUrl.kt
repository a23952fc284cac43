/*
 * Turns a matched post link into a screen showing that post: postId is read from the match and
 * passed to StreamPostActivity with a forced update.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

open class PostUrl : MatchedInternalUrl {

    constructor(result: MatchResult) : super(result)

    /**
     * This name must equal the placeholder hard-coded in PATH_EXPRESSIONS, and only digits match
     * it, so "/posts/42" gives 42.
     */
    val postId: Int
        get() = result.getMatchedInt(PARAM_POST_ID)

    override fun execute(context: Context) {
        val intent = StreamPostActivity.IntentBuilder(context, postId)
            .forceUpdate(true)
            .build()

        intent.startActivity(context)
    }

    companion object {

        const val PARAM_POST_ID = "post_id"

        val PATH_EXPRESSIONS = setOf("/posts/<post_id:[0-9]+>", "/post/<post_id:[0-9]+>")
    }
}
