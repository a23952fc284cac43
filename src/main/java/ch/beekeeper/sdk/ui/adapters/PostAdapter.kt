/*
 * Feeds posts into a RecyclerView, showing published posts as previews and other posts as pending
 * posts. Each bound view gets its post along with click, comment and like handlers. Clicks go out
 * through postClickListener with the image index taken from currentImageMap, and likes go to
 * postController with progress shown on loadingIndicator. The same map is handed to every post
 * view, so a post's gallery position outlives the recycling of its view. markedLabel and
 * loadingIndicator must be set before posts are bound or liked.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.controllers.PostController
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.customviews.PendingPostView
import ch.beekeeper.sdk.ui.customviews.PostPreviewView
import ch.beekeeper.sdk.ui.customviews.PostView
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import com.bumptech.glide.RequestManager
import javax.inject.Inject

class PostAdapter(
    private val context: Context,
    val postController: PostController,
    private val translationController: TranslationController,
    private val glide: RequestManager,
) : ListDataAdapter<Post>() {

    companion object {
        private const val TYPE_PUBLISHED = 1
        private const val TYPE_PENDING = 2
    }

    init {
        // analytics is lateinit and set only by injection, so this has to run before anything
        // reads it.
        injectDependencies(context)

        // RecyclerView refuses to change stable ids once observers are registered, so this is set
        // in the constructor.
        setHasStableIds(true)
    }

    override val isScrollOnInsertion: Boolean
        get() = true

    @Inject
    lateinit var analytics: Analytics

    lateinit var loadingIndicator: LoadingIndicator
    var markedLabel: String? = null
    var postClickListener: ((post: Post, selectedImageIndex: Int, openComments: Boolean) -> Unit)? = null

    /**
     * Maps a post id to the image index shown in its gallery. Within this class, entries are only
     * added, on first bind.
     */
    val currentImageMap = mutableMapOf<Int, Int>()

    override fun getItemItemViewType(position: Int): Int {
        val post = getItemAt(position)
        return if (post.isPublished) TYPE_PUBLISHED else TYPE_PENDING
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = if (viewType == TYPE_PUBLISHED) {
            PostPreviewView(context, translationController, glide)
        } else {
            PendingPostView(context, translationController, glide)
        }

        view.setCurrentImageMap(currentImageMap)
        // The view is built in code without a parent, so it gets explicit params: full width, and
        // the height of its content.
        view.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        return PostViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val post = getItemAt(position)
        (holder as PostViewHolder).setPost(post)
    }

    override fun onItemViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as PostViewHolder).setPost(null)
    }

    override fun getItemIdAt(position: Int): Long {
        val post = getItemAt(position)
        // Invalid posts get a negative id derived from their position. getItemId adds
        // ITEM_ID_MAX, so the final id is -position - 2: below NO_ID (-1) and clear of the header
        // and footer ids.
        return if (!post.isValid) {
            -position.toLong() - 2 - ITEM_ID_MAX
        } else {
            // A valid post keeps its own id wherever it sits, which stable ids depend on.
            post.id.toLong()
        }
    }

    inner class PostViewHolder(private val postView: PostView) :
        RecyclerView.ViewHolder(postView) {

        fun setPost(post: Post?) {
            if (post != null && !currentImageMap.containsKey(post.id)) {
                // Set only on first bind, so a later rebind does not reset an index already stored
                // for the post.
                currentImageMap[post.id] = getInitialGalleryOffset(post)
            }

            postView.setPostData(post)
            // markedLabel must be set before any bind, including the null bind on recycle, or the
            // !! throws.
            postView.setMarkedLabel(markedLabel!!)

            if (post == null) {
                return
            }

            postView.setOnClickListener {
                if (post.isValid) {
                    val selectedImageIndex = currentImageMap[post.id] ?: 0
                    postClickListener?.invoke(post, selectedImageIndex, false)
                }
            }

            postView.setOnCommentButtonClickListener {
                if (post.isValid) {
                    postClickListener?.invoke(post, getCurrentImageIndex(post.id), true)
                }
            }

            postView.setOnLikeButtonClickListener {
                if (post.isValid) {
                    // The request asks for the opposite of the current state, so a post already
                    // liked is sent false.
                    val like = !post.isLikedByUser

                    postController.likePost(post.id, like).attachTo(loadingIndicator)
                }
            }
        }

        fun getCurrentImageIndex(postId: Int): Int {
            return currentImageMap[postId] ?: 0
        }

        // Pending posts open the gallery at the first medium that is still pending or failed
        private fun getInitialGalleryOffset(post: Post): Int {
            return if (post.isPublished) {
                0
            } else {
                // Example: media whose pending-or-failed flags are [no, yes, yes] give 1; if no
                // medium is pending or failed, indexOfFirst returns -1, which becomes 0.
                post.media.indexOfFirst { it.isPending || it.isError }.coerceAtLeast(0)
            }
        }
    }
}
