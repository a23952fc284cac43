/*
 * Lists the profiles that liked one comment, using the comment id stored in the arguments by the
 * Builder. The base fragment gets its controller from createController and its list data from
 * createItems, which asks that same controller for the comment's likes.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.ui.controllers.CommentLikesProfileController
import ch.beekeeper.sdk.ui.utils.extensions.args

class StreamCommentLikesFragment : BaseProfilesFragment() {

    /**
     * The lazy delegate gives createController and createItems one shared instance, and context!!
     * requires the fragment to be attached on first use.
     */
    private val controller by lazy { CommentLikesProfileController(context!!) }

    override fun createController() = controller

    override fun createItems(): ListData<Profile> {
        // Bundle.getInt returns 0 when the key is absent, so a fragment that was not built by
        // Builder requests likes for comment id 0.
        val commentId = args.getInt(ARG_COMMENT_ID)
        return controller.getCommentLikes(commentId)
    }

    companion object {
        private const val ARG_COMMENT_ID = "ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment.comment_id"
    }

    class Builder(commentId: Int) : FragmentBuilder<StreamCommentLikesFragment> {

        private val arguments = Bundle()

        init {
            arguments.putInt(ARG_COMMENT_ID, commentId)
        }

        override fun build() = StreamCommentLikesFragment().apply {
            this.arguments = this@Builder.arguments
        }
    }
}
