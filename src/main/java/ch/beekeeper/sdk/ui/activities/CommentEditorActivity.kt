/*
 * Hosts CommentEditorFragment for the comment id carried in the intent. An id of 0 builds no
 * fragment, so the activity finishes. It shows a cross home icon and slides out to the bottom.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.AnimRes
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.CommentEditorFragment

class CommentEditorActivity : BaseFragmentActivity<CommentEditorFragment>() {

    override val hasCrossHomeIcon = true

    @AnimRes
    override val transitionOut: Int = R.anim.slide_out_bottom

    override fun buildFragment(extras: Bundle): CommentEditorFragment? {
        // getInt yields 0 when the extra is missing, so a missing id and an id of 0 both finish
        // the activity.
        return extras.getInt(EXTRA_COMMENT_ID).takeIf { it != 0 }?.let {
            CommentEditorFragment.Builder(it).build()
        }
    }

    class IntentBuilder(context: Context, commentId: Int) {
        private val intent = Intent(context, CommentEditorActivity::class.java).apply {
            putExtra(EXTRA_COMMENT_ID, commentId)
        }

        fun build() = intent
    }

    companion object {
        /**
         * Slide-in counterpart of transitionOut; nothing in this class applies it.
         */
        @AnimRes
        val transitionIn: Int = R.anim.slide_in_bottom

        private const val EXTRA_COMMENT_ID = "ch.beekeeper.sdk.ui.activities.CommentEditorActivity.comment_id"
    }
}
