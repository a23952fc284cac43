/*
 * Feeds the media of one post into MediumCardView items and remembers the selected item for each
 * post. currentImageMap is supplied from outside, maps a post id to the selected index, and is
 * shared by currentItem and setPost. A missing map, a missing post or a post that is no longer
 * valid reads as 0 and makes writes do nothing. Clicks on a bound card are published through
 * clickedMedia, and setPost notifies dataChangedListener with a null change set.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import com.bumptech.glide.RequestManager
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.realm.OrderedCollectionChangeSet
import javax.inject.Inject

class PostGalleryAdapter(
    private val context: Context,
    private val glide: RequestManager,
    private val elevation: Float
) {

    var currentImageMap: MutableMap<Int, Int>? = null

    private val clickedMediaSubject = PublishSubject.create<Medium>()

    val clickedMedia: Observable<Medium>
        get() = clickedMediaSubject

    @Inject
    lateinit var analytics: Analytics

    init {
        injectDependencies(context)
    }

    private var post: Post? = null

    var currentItem: Int
        get() {
            val post = this.post ?: return 0
            if (!post.isValid) return 0

            val currentImageMap = currentImageMap ?: return 0

            return currentImageMap[post.id] ?: 0
        }
        set(value) {
            val post = this.post ?: return
            if (!post.isValid) return

            currentImageMap?.put(post.id, value)
        }

    val count: Int
        get() {
            val post = post ?: return 0
            if (!post.isValid) return 0
            return post.media?.size ?: 0
        }

    fun getItemView(view: MediumCardView?): MediumCardView {
        return view ?: MediumCardView(context, glide, elevation)
    }

    fun applyPhotoToView(view: MediumCardView, position: Int) {
        val post = post ?: return
        if (!post.isValid) return

        // position must lie inside post.media, and the null assertion fails on a null item.
        val medium = post.media[position]!!
        view.medium = medium

        view.setOnClickListener {
            // Validity is checked again at click time, because the medium may have become invalid
            // after it was bound.
            if (medium.isValid) clickedMediaSubject.onNext(medium)
        }
    }

    fun clearView(view: MediumCardView) {
        view.medium = null
    }

    fun setPost(post: Post?) {
        if (this.post != post) {
            this.post = post
            // With no map, containsKey yields null and not false, so nothing is seeded; an
            // existing entry is kept, so returning to a post restores its selection.
            if (post != null && post.isValid && currentImageMap?.containsKey(post.id) == false) {
                currentImageMap!![post.id] = 0
            }
            dataChanged()
        }
    }

    var dataChangedListener: ((OrderedCollectionChangeSet?) -> Unit)? = null
        set(value) {
            field = value
        }

    private fun dataChanged() {
        dataChangedListener?.invoke(null)
    }
}
