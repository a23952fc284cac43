/*
 * Lists the profiles that liked one post by giving the profiles base class a controller and that
 * post's profile list. The post id comes from the arguments that Builder sets, and one lazily
 * created PostLikesProfileController serves both overrides.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.ui.controllers.PostLikesProfileController
import ch.beekeeper.sdk.ui.utils.extensions.args

class StreamPostLikesFragment : BaseProfilesFragment() {

    /**
     * Lazy, so createController and createItems get the same instance.
     */
    private val controller: PostLikesProfileController by lazy {
        PostLikesProfileController(context!!)
    }

    override fun createController() = controller

    override fun createItems(): ListData<Profile> {
        // If the key is missing, getInt returns 0.
        val postId = args.getInt(ARG_POST_ID)
        return controller.getPostLikes(postId)
    }

    /**
     * A builder for [StreamPostLikesFragment] instances.
     */
    class Builder(postId: Int) : FragmentBuilder<StreamPostLikesFragment> {

        private val arguments = Bundle().apply {
            putInt(ARG_POST_ID, postId)
        }

        override fun build() = StreamPostLikesFragment().apply {
            this.arguments = this@Builder.arguments
        }
    }

    companion object {
        private const val ARG_POST_ID = "ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment.post_id"
    }
}
