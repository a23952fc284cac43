/*
 * A fragment that shows one stream's posts in a RecyclerView, optionally filtered by a label, with
 * a stream header only when no label is set. onCreate wires the data: changes to the stream data
 * refresh the header and the real-time channel, and two DataLoaders refresh the stream and the
 * first page of posts. The shared loadingIndicator switches between a full loading state, a footer
 * spinner and the empty marker. onViewCreated then attaches the layout manager, scroll paging and
 * header views, so the header views exist only for unlabelled streams. Instances come from the
 * nested Builder, which stores the stream id and label as fragment arguments.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateConnection
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.extensions.toStringList
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamDetailsActivity
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import ch.beekeeper.sdk.ui.adapters.PostAdapter
import ch.beekeeper.sdk.ui.adapters.PostLabelAdapter
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.EndlessScrollListener
import ch.beekeeper.sdk.ui.controllers.DataIterator
import ch.beekeeper.sdk.ui.controllers.DataIteratorWithLoadingIndicator
import ch.beekeeper.sdk.ui.controllers.PostController
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.customviews.FlowLayout
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.dialogs.MenuDialogBuilder
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.getFirstVisiblePosition
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.scrollToTop
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil.attach
import kotterknife.bindView
import org.jdeferred.Promise

class StreamFragment : BaseFragment() {

    private lateinit var adapter: PostAdapter
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var streamLoader: DataLoader
    private lateinit var postsLoader: DataLoader

    /**
     * Read once from the arguments; Bundle.getInt gives 0 if the Builder was bypassed.
     */
    val streamId by lazy { args.getInt(ARG_STREAM_ID) }
    /**
     * A missing label becomes "", which means an unfiltered stream that shows the header (see
     * hasStreamHeader).
     */
    private val label: String by lazy { args.getString(ARG_LABEL) ?: "" }

    /**
     * Controllers are built on first use and need an attached context; context!! throws if one is
     * touched before onAttach or after onDetach.
     */
    private val streamController: StreamController by lazy { destroyer.own(StreamController(context!!)) }
    private val postController: PostController by lazy { destroyer.own(PostController(context!!)) }
    private val translationController: TranslationController by lazy { destroyer.own(TranslationController(context!!)) }

    private val streamData: SingleItemData<Stream> by lazy { streamController.getStream(streamId) }
    /**
     * Posts are fetched per stream id and label, so each label gets its own list.
     */
    private val posts: ListData<Post> by lazy { postController.getPosts(streamId, label) }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // UI controls -------------------------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------------------------------------

    private val emptyMarker: View by bindView(R.id.stream_no_posts)

    private val list: RecyclerView by bindView(R.id.stream_list)
    private val labelAdapter: PostLabelAdapter by lazy { PostLabelAdapter(context!!) }
    /**
     * Pages through posts and reports each fetch on loadingIndicator, which drives the footer,
     * empty marker and header progress bar.
     */
    private val postIterator: DataIterator by lazy { DataIteratorWithLoadingIndicator(postController, posts, loadingIndicator) }
    /**
     * One Runnable instance is reused by every updateHeader call.
     */
    private val updateBackgroundImageRunnable = Runnable { updateBackgroundImage() }

    /**
     * Stays null unless the fragment is attached to an Activity, and is cleared on detach; all
     * uses go through ?. for that reason.
     */
    private var streamChannelConnection: RealTimeUpdateConnection? = null

    /**
     * The header fields are assigned only in setupStreamHeader when hasStreamHeader is true.
     * Reading them in a labelled fragment would throw UninitializedPropertyAccessException, so
     * every use is guarded by that flag.
     */
    private lateinit var header: View
    private lateinit var infoView: View
    private lateinit var descriptionView: TextView
    private lateinit var highlightedLabelsView: FlowLayout

    private lateinit var progressBar: ThemedSmoothProgressBar

    private val hasStreamHeader
        get() = label.isEmpty()

    private val headerBackground
        get() = (parentFragment as StreamsFragment).streamHeaderBackground

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The connection is created only for an Activity context; otherwise it stays null and
        // channel updates are skipped.
        if (context is Activity) {
            streamChannelConnection = RealTimeUpdateConnection(context)
        }
    }

    override fun onDetach() {
        super.onDetach()
        streamChannelConnection?.destroy()
        streamChannelConnection = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Failures while paging through posts are reported with a posts-specific message.
        postIterator.onError { errorHandler.handle(it, R.string.error_failed_load_posts) }

        setupLoadingIndicatorAndEmptyMarker()
        setupPostsAdapter()

        // Each stream data change redraws the header and hands any new channel credentials to the
        // real-time connection.
        restarter.own(streamData.attach {
            updateHeader()
            updateStreamChannelConnection()
        })

        // The stream is reloaded only when streamController.shouldUpdate agrees, and the request
        // is shown on the shared loading indicator.
        streamLoader = restarter.own(
            DataLoader(context!!) { iteration ->
                streamController.shouldUpdate(streamData).onTrue {
                    val promise = streamController
                        .update(streamData)
                        .fail { e ->
                            // Only report the failure on the first attempt
                            if (iteration == 0) {
                                errorHandler.handle(e, R.string.error_failed_to_load_stream)
                            }
                        }
                    promise.attachTo(loadingIndicator)
                }
            }
        )

        // Posts are refreshed only while the list is near the top, so a reload never resets the
        // page under a user who has scrolled down.
        postsLoader = restarter.own(
            DataLoader(context!!) {
                if (isCloseToTop()) {
                    // Labelled lists always reload; the unlabelled stream reloads only when
                    // postController.shouldUpdate says its posts need it.
                    if (label.isNotEmpty()) {
                        loadPosts()
                    } else {
                        postController.shouldUpdate(posts).onTrue {
                            loadPosts()
                        }
                    }
                } else {
                    // When scrolled down, the loader still gets a resolved promise, so the skipped
                    // refresh counts as finished.
                    PromiseUtils.resolve(Unit)
                }
            }
        )
    }

    private fun updateStreamChannelConnection() {
        // Does nothing until the stream has loaded with channel credentials.
        streamData.item?.channelCredentials?.also {
            streamChannelConnection?.setChannelConfiguration(it.channelName, it.key)
        }
    }

    private fun setupLoadingIndicatorAndEmptyMarker() {
        // Loading with no posts shows the full loading view and no footer. Loading with posts
        // shows a spinner footer instead, which is the paging case. When loading ends, both are
        // removed and the empty marker is re-evaluated.
        restarter.own(loadingIndicator.onChanged.attach { isLoading ->
            when {
                isLoading -> when {
                    posts.isEmpty -> {
                        showLoading()
                        adapter.footerView = null
                    }
                    else -> {
                        hideLoading()
                        adapter.footerView = createLoadingView()
                    }
                }
                else -> {
                    adapter.footerView = null
                    hideLoading()
                }
            }
            updateEmptyMarker()
        })
    }

    private fun createLoadingView(): View {
        return layoutInflater.inflate(R.layout.loading_list_item, list, false)
    }

    private fun updateEmptyMarker() {
        // The marker shows only when there are no posts and nothing is loading, so it does not
        // appear before the first load finishes.
        emptyMarker.setVisible(posts.isEmpty && !loadingIndicator.isInProgress)
    }

    private fun setupPostsAdapter() {
        adapter = restarter.own(PostAdapter(context!!, postController, translationController, glide))
        adapter.setItems(posts)
        adapter.loadingIndicator = loadingIndicator
        // Published posts open the post screen at the tapped image, optionally straight into
        // comments; pending posts get the edit/delete menu instead.
        adapter.postClickListener = { post, imagePosition, openComments ->
            if (post.isPublished) {
                StreamPostActivity.IntentBuilder(context!!, post.id)
                    .currentImage(imagePosition)
                    .startCommenting(openComments)
                    .build()
                    .startActivity(this)
            } else {
                showPendingPostDialog(post)
            }
        }

        adapter.markedLabel = label
    }

    private fun showPendingPostDialog(post: Post) {
        // Each menu action re-checks post.isValid when it is tapped, so nothing happens if the
        // post is no longer valid by then.
        MenuDialogBuilder(context!!)
            .addEntry(R.string.btn_edit, {
                if (post.isValid) {
                    analytics.trackPostEditingBegan(post)
                    editPost(post)
                }
            })
            .addEntry(
                R.string.btn_delete,
                { if (post.isValid) showDeletePostDialog(post) },
                color(R.color.warning_link)
            )
            .showIfPossible()
    }

    private fun editPost(post: Post) {
        // The editor opens for the post's own stream id rather than this fragment's streamId.
        StreamPostEditorActivity.IntentBuilder(context!!, post.streamId).post(post.id).build().startActivity(this)
    }

    private fun showDeletePostDialog(post: Post) {
        AlertDialog.Builder(context!!)
            .setMessage(R.string.warning_delete_entry)
            .setPositiveButton(R.string.btn_yes) { _, _ ->
                if (post.isValid) {
                    analytics.trackPostDeleted(post)
                    deletePost(post.id)
                }
            }
            .setNegativeButton(R.string.btn_no, null)
            .showIfPossible()
    }

    private fun deletePost(postId: Int) {
        handleActionPromise(postController.deletePost(postId).handleBlocking(this))
    }

    // -------------------------------------------------------------------------------------------------------------------------------------
    // Fragment life cycle -----------------------------------------------------------------------------------------------------------------
    // -------------------------------------------------------------------------------------------------------------------------------------

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPostList()
        setupStreamHeader()
    }

    private fun setupPostList() {
        // The layout manager is kept in a field because isCloseToTop and onTabReselected read
        // scroll positions from it.
        layoutManager = NPALinearLayoutManager(context!!)
        list.layoutManager = layoutManager
        list.adapter = adapter
        // Scroll-driven paging pulls further pages from postIterator, using
        // POST_FETCH_MORE_THRESHOLD.
        val listener = destroyer.own(
            EndlessScrollListener(
                postIterator,
                layoutManager,
                POST_FETCH_MORE_THRESHOLD
            )
        )

        viewRestarter.own(list.attach(listener))
    }

    private fun setupStreamHeader() {
        if (hasStreamHeader) {
            // Keeps the parent's header background aligned with the header as the list scrolls.
            viewRestarter.own(list.attach(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    updateBackgroundImageOffset()
                }
            }))

            // The header is added through the adapter's headerView, so it scrolls along with the
            // posts.
            header = layoutInflater.inflate(R.layout.stream_header, list, false)
            adapter.headerView = header

            infoView = header.findViewById(R.id.stream_header_info)
            descriptionView = header.findViewById(R.id.stream_description)
            highlightedLabelsView = header.findViewById(R.id.stream_highlighted_labels)
            progressBar = header.findViewById(R.id.progress_bar)

            infoView.setOnClickListener { showStreamDetails() }

            labelAdapter.abbreviationViewClickListener = { showStreamDetails() }

            highlightedLabelsView.adapter = labelAdapter
            highlightedLabelsView.paddingHorizontal = dimen(R.dimen.label_spacing_horizontal)
            highlightedLabelsView.paddingVertical = dimen(R.dimen.label_spacing_vertical)
            highlightedLabelsView.singleLine = true

            // The header's progress bar follows the same loadingIndicator as the list footer.
            viewDestroyer.own(progressBar.attachLoadingIndicator(loadingIndicator))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // postIterator is created once per fragment and outlives the view, so its callbacks are
        // cleared when the view is torn down.
        postIterator.clearCallbacks()
    }

    fun showStreamDetails() {
        // Only opens while resumed, so clicks that arrive while the fragment is in the background
        // start nothing.
        if (isResumed) StreamDetailsActivity.IntentBuilder(context!!, streamId).build().startActivity(this)
    }

    private fun updateHeader() {
        // The header views are uninitialised for labelled fragments, so they must not be touched
        // here.
        if (!hasStreamHeader) {
            return
        }

        streamData.item?.apply {
            descriptionView.text = description
            descriptionView.setTextColor(colors.mainContrast)
            descriptionView.setVisible(description.isNotEmpty())

            val highlightedLabels = highlightedLabels.toStringList()
            labelAdapter.streamId = streamId
            labelAdapter.labels = highlightedLabels
            highlightedLabelsView.setVisible(highlightedLabels.isNotEmpty())

            // The background update is posted to the handler so it runs after the new description
            // has been laid out and infoView has a real height.
            handler.post(updateBackgroundImageRunnable)
        }
    }

    private fun updateBackgroundImage() {
        streamData.item?.let {
            val headerBackground = headerBackground
            // A zero height usually means infoView is not measured yet, so the update is skipped.
            // The exception is an empty description, where zero is accepted as the content height.
            if (infoView.height != 0 || it.description.isEmpty()) {
                headerBackground.contentHeight = infoView.height
                headerBackground.url = if (it.hasCoverImage()) it.coverImage!!.url else null
            }
        }
    }

    private fun updateBackgroundImageOffset() {
        // If the header is attached, its top is used, which goes negative as it scrolls up. If it
        // is detached but was measured, minus its height marks it fully scrolled off; for example,
        // a 300 px header gives -300. If it was never measured, -10000 pushes the background far
        // out of view.
        val top = when {
            header.parent != null -> header.top
            header.height > 0 -> -header.height
            else -> -10_000
        }

        headerBackground.contentOffset = top
    }

    fun onTabReselected() {
        if (isResumed) {
            // Returns early when no position is visible.
            val firstVisiblePosition = layoutManager.getFirstVisiblePosition() ?: return
            // Smooth scrolling is used only when the first visible item is below 4; from position
            // 4 onward, the list jumps to the top.
            list.scrollToTop(firstVisiblePosition < SMOOTH_SCROLL_THRESHOLD)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning to the stream marks it read again.
        streamController.markStreamAsRead(streamId)
    }

    private fun isCloseToTop(): Boolean {
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

        // With a threshold of 10, positions 0 to 4 count as close to the top, and position 5 does
        // not.
        return firstVisibleItemPosition < POST_FETCH_MORE_THRESHOLD / 2
    }

    private fun loadPosts(): Promise<Unit, BeekeeperServiceException, Unit> {
        // reset(true) restarts paging from the first page, and pending posts are loaded alongside.
        // Both show on the loading indicator, but only the pending-posts promise is returned to
        // the caller.
        postIterator.reset(true).attachTo(loadingIndicator)
        return postController.loadPendingPosts(streamId).attachTo(loadingIndicator)
    }

    companion object {
        private const val POST_FETCH_MORE_THRESHOLD = 10
        private const val SMOOTH_SCROLL_THRESHOLD = 4
        private const val ARG_STREAM_ID = "stream_id"
        private const val ARG_LABEL = "label"
    }

    override val layoutResource = R.layout.stream_fragment

    //---------------------------------------------------------------------------------------------
    // Builder
    //---------------------------------------------------------------------------------------------

    class Builder(streamId: Int) : FragmentBuilder<StreamFragment> {

        private val arguments = Bundle()

        init {
            // Stream id and label are written to the Bundle under the same keys that the
            // fragment's lazy properties read.
            arguments.putInt(ARG_STREAM_ID, streamId)
        }

        fun label(label: String?): Builder {
            // A null label is stored as null, and the fragment then reads it as "".
            arguments.putString(ARG_LABEL, label)
            return this
        }

        override fun build(): StreamFragment {
            val fragment = StreamFragment()
            // Arguments are set before the fragment is returned, so the lazy streamId and label
            // can read them on first access.
            fragment.arguments = arguments
            return fragment
        }
    }
}
