/*
 * Opens a screen that hosts a StreamPostLikesFragment for a single post. Callers get the launching
 * Intent from IntentBuilder, which stores the post id under a private extra key, and buildFragment
 * reads that key back from the extras the base activity passes in.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment

class StreamPostLikesActivity : BaseFragmentActivity<StreamPostLikesFragment>() {

    override val transitionOut = R.anim.slide_out_right

    override fun buildFragment(extras: Bundle): StreamPostLikesFragment? {
        // A missing id yields no fragment, so getInt's default of 0 is never taken for a real post
        // id.
        return if (!extras.containsKey(EXTRA_POST_ID)) {
            null
        } else {
            StreamPostLikesFragment.Builder(extras.getInt(EXTRA_POST_ID)).build()
        }
    }

    @Suppress("unused") // public API
    class IntentBuilder(context: Context, postId: Int) {
        private val intent: Intent = Intent(context, StreamPostLikesActivity::class.java).apply {
            putExtra(EXTRA_POST_ID, postId)
        }

        fun build(): Intent = intent
    }

    companion object {
        val transitionIn = R.anim.slide_in_right

        private const val EXTRA_POST_ID = "ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity.postId"
    }
}
