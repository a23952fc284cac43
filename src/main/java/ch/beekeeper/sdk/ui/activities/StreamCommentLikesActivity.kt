/*
 * Hosts a fragment that lists the likes for one stream comment, whose id travels in the launching
 * Intent. IntentBuilder writes the id under a private extra key, and buildFragment reads it back
 * to create the fragment.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.StreamCommentLikesFragment

class StreamCommentLikesActivity : BaseFragmentActivity<StreamCommentLikesFragment>() {

    override val transitionOut: Int = R.anim.slide_out_right

    /**
     * Returns null when the key is absent, because getInt would otherwise yield 0 and build a
     * fragment for comment 0.
     */
    override fun buildFragment(extras: Bundle): StreamCommentLikesFragment? =
            if (extras.containsKey(EXTRA_COMMENT_ID)) {
                val commentId = extras.getInt(EXTRA_COMMENT_ID)
                StreamCommentLikesFragment.Builder(commentId).build()
            } else {
                null
            }

    class IntentBuilder(context: Context, commentId: Int) {

        private val intent = Intent(context, StreamCommentLikesActivity::class.java)
            .putExtra(EXTRA_COMMENT_ID, commentId)

        fun build(): Intent {
            return intent
        }
    }

    companion object {

        /**
         * Prefixed with the full class name so it cannot clash with other extras in the same
         * Intent.
         */
        private const val EXTRA_COMMENT_ID = "ch.beekeeper.sdk.ui.activities.StreamCommentLikesActivity.commentId"

        val transitionIn: Int = R.anim.slide_in_right
    }
}
