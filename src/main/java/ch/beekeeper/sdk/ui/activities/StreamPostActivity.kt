/*
 * Shows one stream post with its comment thread: the post is rendered as the header of the comment
 * list, and a mention-aware input box at the bottom creates new comments. The post, comments,
 * current user and the post's stream are data holders whose changes are attached through the
 * restarter to view updates, title changes, loading indicators and scroll requests. A DataLoader
 * refreshes post and comments when the controllers report an update is due or a force flag is set.
 * Button and menu actions go through handleActionPromise, which also drives the shared loading
 * indicator. A pending scroll target is kept until the list can reach it, and cleared two seconds
 * after a scroll or on pause.
 */
package ch.beekeeper.sdk.ui.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.database.DraftsDatabase
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateConnection
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.extensions.completionOnly
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.CommentAdapter
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter
import ch.beekeeper.sdk.ui.controllers.CommentController
import ch.beekeeper.sdk.ui.controllers.PostController
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.customviews.MentionEditText
import ch.beekeeper.sdk.ui.customviews.PostView
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.dialogs.MenuDialogBuilder
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import ch.beekeeper.sdk.ui.utils.ClipboardUtils
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.MentionUtils
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.showSoftKeyboard
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import kotterknife.bindView
import me.sargunvohra.lib.ktunits.seconds
import org.jdeferred.DonePipe
import org.jdeferred.Promise
import javax.inject.Inject

/**
 * Requires EXTRA_POST_ID in the launching intent, which IntentBuilder always sets; without it
 * onCreate finishes at once.
 */
class StreamPostActivity : BaseActivity() {

    companion object {
        private const val DRAFT_TYPE = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.comment"
        private const val EXTRA_COMMENT_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.commentId"
        private const val EXTRA_POST_ID = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId"
        private const val EXTRA_CURRENT_IMAGE = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.currentImage"
        private const val EXTRA_START_COMMENTING = "ch.beekeeper.sdk.ui.activities.StreamPostActivity.startCommenting"
        private const val EXTRA_FORCE_UPDATE = "ch.beekeeper.sdk.ui.activities.StreamPostActivity.forceUpdate"

        /**
         * Sentinel scroll target that findCommentPosition maps to the last adapter position
         * instead of a comment id; 0 is also the "no comment" default for EXTRA_COMMENT_ID, so a
         * comment id of 0 can never be targeted.
         */
        private const val LAST_COMMENT = 0

        /**
         * Matched in onActivityResult to take the user picked in UserSelectorActivity.
         */
        private const val REQUEST_MENTION_IN_COMMENT = 1

        val transitionIn = R.anim.slide_in_right
    }

    @Inject
    lateinit var drafts: DraftsDatabase

    @Inject
    lateinit var pushNotificationHandler: PushNotificationHandler

    /**
     * No default is given, but onCreate checks the key first, and this is lazy, so it is only read
     * once the key is known to exist.
     */
    private val postId by lazy { extras.getInt(EXTRA_POST_ID) }
    private val commentId by lazy { extras.getInt(EXTRA_COMMENT_ID, 0) }
    /**
     * Passed to postView as the starting image for this post id only.
     */
    private val currentImage by lazy { extras.getInt(EXTRA_CURRENT_IMAGE, 0) }
    private val startCommenting by lazy { extras.getBoolean(EXTRA_START_COMMENTING, false) }
    /**
     * Copied into forceUpdatePost and forceUpdateComments in onCreate; the flags change later,
     * while this stays as the intent gave it.
     */
    private val forceUpdateParam by lazy { extras.getBoolean(EXTRA_FORCE_UPDATE, false) }

    internal val postController: PostController by lazy { PostController(context) }
    internal val commentController: CommentController by lazy { CommentController(context) }
    private val streamController: StreamController by lazy { StreamController(context) }
    private val translationController: TranslationController by lazy { TranslationController(context) }
    private val userController: UserController by lazy { UserController(context) }

    /**
     * Lazy, so the post is first looked up in onCreate after the post id check.
     */
    internal val postData: SingleItemData<Post> by lazy { postController.getPost(postId) }
    private val comments: ListData<Comment> by lazy { commentController.getComments(postId) }
    private val userData: SingleItemData<User> by lazy { userController.currentUser }
    /**
     * Starts empty; checkForStream swaps in the stream named by the post's streamId once the post
     * is known.
     */
    private val streamData = SingleItemWrapper<Stream>()

    private val commentAdapter: CommentAdapter by lazy { restarter own CommentAdapter(context, translationController, glide) }
    private val layoutManager = NPALinearLayoutManager(context)
    /**
     * Post and comment loads both attach to both indicators: this one drives the footer spinner,
     * loadingIndicator drives the progress bar and the full loading state.
     */
    private val commentLoadingIndicator = LoadingIndicator()
    private val loadingIndicator = LoadingIndicator()
    /**
     * Pending scroll target: null means none, LAST_COMMENT means the end of the list, any other
     * value is a comment id. It stays set so each comments change and each layout change retries
     * the scroll.
     */
    private var scrollToComment: Int? = null
    /**
     * Null until the first updateSendCommentButton call, which then sets visibility directly
     * instead of animating.
     */
    private var sendButtonEnabled: Boolean? = null
    /**
     * Set from the extra and cleared after a successful load; forceUpdateComments is also set
     * after a new comment is created so the list reloads regardless of shouldUpdate.
     */
    private var forceUpdatePost = false
    private var forceUpdateComments = false

    private val commentList by bindView<RecyclerView>(R.id.beekeeper_stream_comments_list)
    private val postView: PostView by lazy { PostView(context, translationController, glide) }
    private val addComment by bindView<MentionEditText>(R.id.beekeeper_stream_comments_addcomment)
    private val commentInputView by bindView<View>(R.id.beekeeper_stream_comments_addcomment_layout)
    private val sendButton by bindView<ImageButton>(R.id.beekeeper_stream_comments_addcomment_button)
    private val atButton by bindView<ImageButton>(R.id.beekeeper_stream_comments_adduser_button)

    private val notFoundText by bindView<TextView>(R.id.beekeeper_stream_post_not_found)
    private val progressBar by bindView<ThemedSmoothProgressBar>(R.id.progress_bar)
    private val userSuggestionAdapter: UserSuggestionAdapter by lazy { UserSuggestionAdapter(context, glide) }

    private val resetScrollToComment = Runnable { scrollToComment = null }
    /**
     * Read from resources on every access; used as the top offset when scrolling to a comment.
     */
    private val scrollToCommentOffset: Int get() = dimen(R.dimen.comment_list_scroll_offset_top)
    /**
     * Lazy, so the connection is only created once a stream with channel credentials arrives.
     */
    private val streamChannelConnection by lazy { destroyer own RealTimeUpdateConnection(this) }

    override val transitionOut = R.anim.slide_out_right

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.stream_post_activity)
        title = ""

        // Returning here keeps the lazy postData and comments from ever being built with a missing
        // id.
        if (!extras.containsKey(EXTRA_POST_ID)) {
            finish()
            return
        }

        forceUpdatePost = forceUpdateParam
        forceUpdateComments = forceUpdateParam
        destroyer own drafts
        // Hidden until a post is present; updateViews shows it once postData has an item.
        commentList.setVisible(false)
        // The stream check runs before updateViews so the title can already use the stream for a
        // newly loaded post.
        restarter own RestarterUtil.attach(postData, { checkForStream().also { updateViews() } })
        restarter own RestarterUtil.attach(streamData, ::onStreamChanged)
        // Covers a post that is already present before any change notification arrives.
        checkForStream()
        notFoundText.setTextColor(colors.backgroundContrast)
        postView.setPadding(0, 0, 0, dimen(R.dimen.cell_padding) / 2)
        postView.setCurrentImageMap(mutableMapOf(postId to currentImage))
        addComment.setAdapter(userSuggestionAdapter)
        addComment.threshold = 1
        addComment.setOnFocusChangeListener { _, focus -> if (focus) startWritingComment() }
        // Returns true only for the send action when addComment accepted a non-empty body;
        // otherwise false leaves the event to default handling.
        addComment.setOnEditorActionListener { _, actionId, _ -> actionId == EditorInfo.IME_ACTION_SEND && addComment() }
        restarter own RestarterUtil.attach(addComment, object : SimpleTextWatcher() {
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) = updateSendCommentButton()
        })
        // Each search request carries the typed query; the picked user comes back to
        // onActivityResult and is inserted as a mention.
        restarter own RestarterUtil.attach(addComment.searchRequests) {
            startActivityForResult(UserSelectorActivity.IntentBuilder(context).title(getString(R.string.title_mention_users)).search(it).build(), REQUEST_MENTION_IN_COMMENT)
        }
        commentList.layoutManager = layoutManager
        // The post view is the list header, so comment adapter positions include it.
        commentAdapter.headerView = postView
        commentList.adapter = commentAdapter

        // A deep-linked comment is highlighted and made the pending scroll target; the scroll
        // happens when comments arrive and its position is found.
        if (commentId != 0) {
            commentAdapter.highlightedCommentId = commentId
            scrollToComment = commentId
        }

        commentAdapter.setItems(comments)
        setupClickListeners()
        setupLoadingIndicators()
        setupPollListener()
        setupDataLoading()
        setupResizeListener()
        updateSendCommentButton()

        // The draft is restored only on a fresh start, not when isRecreated.
        if (!isRecreated) {
            restoreDraft(postId)
        }

        if (startCommenting) {
            startWritingComment()
        }

        // Empty until the post's stream is known, since updateTitle falls back to "".
        updateTitle()
    }

    private fun onStreamChanged() {
        updateTitle()
        updateStreamChannelConnection()
    }

    /**
     * Does nothing while the stream or its channelCredentials are missing, so the lazy connection
     * is not created then.
     */
    private fun updateStreamChannelConnection() {
        streamData.item?.channelCredentials?.let {
            streamChannelConnection.setChannelConfiguration(it.channelName, it.key)
        }
    }

    /**
     * Example: first call with empty text hides the button (sendButtonEnabled null); typing "a"
     * moves false to true and zooms in; typing "ab" keeps true, so nothing animates; clearing the
     * text zooms out.
     */
    private fun updateSendCommentButton() {
        val shouldBeAnimatingIn = addComment.text.length > 0
        // Clickability follows the text on every call, even when no animation runs.
        sendButton.isClickable = shouldBeAnimatingIn

        sendButtonEnabled.let {
            when {
                it == null -> sendButton.setVisible(shouldBeAnimatingIn)
                it != shouldBeAnimatingIn -> {
                    if (shouldBeAnimatingIn) AnimationUtils.zoomIn(sendButton) else AnimationUtils.zoomOut(sendButton)
                }
            }
        }

        sendButtonEnabled = shouldBeAnimatingIn
    }

    private fun setupClickListeners() {
        sendButton.setOnClickListener { addComment() }
        atButton.setOnClickListener {
            // Example: caret at 5 with no selection and an offset of 1 from insertMentionIndicator
            // puts the caret at 6, after the inserted indicator.
            val selectionStart = addComment.selectionStart
            val selectionEnd = addComment.selectionEnd
            val offset = MentionUtils.insertMentionIndicator(addComment.text, selectionStart, selectionEnd)
            addComment.setSelection(selectionStart + offset)
            addComment.showSoftKeyboard()
        }

        postView.setOnLikeButtonClickListener {
            postData.item?.let { post ->
                val isLike = !post.isLikedByUser
                when {
                    isLike -> analytics.trackPostLiked(post)
                    else -> analytics.trackPostUnliked(post)
                }
                handleActionPromise(postController.likePost(post.id, isLike))
            }
        }

        postView.setOnCommentButtonClickListener {
            startWritingComment()
        }

        commentAdapter.setAvatarClickListener {
            LinkHandler.handle(context, "/profiles/$it")
        }

        postView.setActionButtonClickListener { showActionsListDialog() }
        // Replaces the focus listener set in onCreate
        addComment.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                // Focusing the input makes the end of the list the scroll target and tries to
                // reach it now.
                scrollToComment = LAST_COMMENT
                scrollToCommentIfRequired()
            }
        }

        setupCommentClickListeners()
    }

    private fun setupDataLoading() {
        // The DataLoader calls loadPostAndCommentsIfNeeded; every comments change retries the
        // pending scroll, which is what moves to a new or deep-linked comment.
        restarter own DataLoader(context, { loadPostAndCommentsIfNeeded() })
        restarter own RestarterUtil.attach(comments) { scrollToCommentIfRequired() }
    }

    private fun setupResizeListener() {
        // Only a real change of bounds retries the scroll, so a layout pass that keeps the same
        // bounds does nothing.
        val listener = View.OnLayoutChangeListener { _, left, top, right, bottom, leftWas, topWas, rightWas, bottomWas ->
            if (left != leftWas || top != topWas || right != rightWas || bottom != bottomWas) scrollToCommentIfRequired()
        }

        // The restarter drives start and stop, adding and removing the listener; with no baseView
        // both are no-ops.
        restarter own object : Restartable {
            override fun start() = baseView?.addOnLayoutChangeListener(listener) ?: Unit
            override fun stop() = baseView?.removeOnLayoutChangeListener(listener) ?: Unit
        }
    }

    private fun updateTitle() {
        title = streamData.item?.name ?: ""
    }

    /**
     * True for a global admin, or for a stream admin or moderator; false while the current user or
     * the stream is not loaded.
     */
    val hasStreamModeratorPermissions: Boolean
        get() = userData.item?.isAdmin == true || streamData.item?.self?.isStreamAdmin == true ||
                streamData.item?.self?.isStreamModerator == true

    /**
     * Does nothing until the post is loaded; the entries depend on the post's flags and the user's
     * rights.
     */
    private fun showActionsListDialog() {
        postData.item?.let { post ->
            MenuDialogBuilder(context).apply {
                // Exactly one of the two notification entries is shown, depending on whether the
                // user is subscribed.
                if (post.isSubscribedByUser) {
                    addEntry(R.string.btn_notifications_off) {
                        handleActionPromise(postController.subscribePost(postId, false))
                    }
                }

                if (!post.isSubscribedByUser) {
                    addEntry(R.string.btn_notifications_on) {
                        handleActionPromise(postController.subscribePost(postId, true))
                    }
                }

                addEntry(R.string.btn_copy_url, ::copyLinkToPost)

                // Edit and delete are offered only on the user's own posts; delete is drawn in the
                // warning color.
                if (post.isPostedByUser) {
                    addEntry(R.string.btn_edit) { editPost() }
                    addEntry(R.string.btn_delete, ShowActionsListDeletePostAction(post, this@StreamPostActivity), color(R.color.warning_link))
                }

                // Moderators get no report entries; users who already reported see an entry with
                // no action.
                if (post.isReportable && !hasStreamModeratorPermissions) {
                    if (post.isReportedByUser) {
                        addEntry(R.string.btn_reported)
                    } else {
                        addEntry(R.string.btn_report_post) { showReportPostDialog() }
                    }
                }

                if (hasStreamModeratorPermissions) {
                    addEntry(R.string.btn_admin_actions) { showPostAdminActionsListDialog() }
                }
            }.showIfPossible()
        }
    }

    private fun copyLinkToPost() {
        // Built from the logged-in account's domain and this post id, then copied and confirmed
        // with a snackbar.
        val url = BeekeeperUrls.getPostUrl(credentials.domainName, postId).toString()

        ClipboardUtils.copyToClipboard(context, url)
        showSnackbar(R.string.message_url_copied)
    }

    /**
     * Labels reflect the post's current state, and each entry sends the opposite value; admin
     * removal is offered only for posts the user did not write.
     */
    private fun showPostAdminActionsListDialog() {
        postData.item?.let { post ->
            MenuDialogBuilder(context).apply {
                addEntry(if (post.isFavorite) R.string.btn_remove_favorites else R.string.btn_add_favorites) {
                    togglePostFavorite()
                }

                addEntry(if (post.isSticky) R.string.btn_unpin_post else R.string.btn_pin_post) {
                    togglePostPinned()
                }

                addEntry(if (post.isLocked) R.string.btn_enabled_commenting else R.string.btn_disable_commenting) {
                    togglePostLocked()
                }

                if (!post.isPostedByUser) {
                    addEntry(R.string.btn_admin_remove_post, {
                        showDeletePostDialog(true)
                    }, color(R.color.warning_link))
                }
            }.showIfPossible()
        }
    }

    private fun setupLoadingIndicators() {
        // Loading views are recomputed when the post changes or either indicator changes.
        restarter own RestarterUtil.attach(postData) { updateLoadingViews() }
        restarter own RestarterUtil.attach(loadingIndicator.onChanged) { updateLoadingViews() }
        restarter own RestarterUtil.attach(commentLoadingIndicator.onChanged) { updateLoadingViews() }
        // The progress bar follows loadingIndicator directly, apart from updateLoadingViews.
        destroyer own progressBar.attachLoadingIndicator(loadingIndicator)
    }

    private fun updateLoadingViews() {
        // Full loading state only while loading and nothing is cached yet; once a post exists, the
        // progress bar shows activity instead.
        if (loadingIndicator.isInProgress && !postData.hasItem()) showLoading() else hideLoading()
        // A spinner footer appears only while comments load below a present post; null removes it.
        commentAdapter.footerView = if (commentLoadingIndicator.isInProgress && postData.hasItem()) createLoadingView() else null
    }

    private fun createLoadingView(): View {
        return layoutInflater.inflate(R.layout.loading_list_item, commentList, false)
    }

    private fun setupCommentClickListeners() {
        // Comment action menus are handled by a listener given this activity, which calls back
        // into the internal dialog methods.
        commentAdapter.setActionButtonClickListener(StreamPostActivityCommentClickListener(this))

        // Tapping a comment's like counter opens the list of users who liked it.
        commentAdapter.setLikeCounterClickListener { comment ->
            StreamCommentLikesActivity.IntentBuilder(context, comment.id).build().startActivity(this)
        }

        commentAdapter.setLikeButtonClickListener { comment ->
            val isLike = !comment.isLikedByUser
            when {
                isLike -> analytics.trackCommentLiked(comment)
                else -> analytics.trackCommentUnliked(comment)
            }
            handleActionPromise(commentController.likeComment(comment.id, isLike))
        }
    }

    private fun setupPollListener() {
        // Votes are ignored until the post is loaded.
        postView.setPollListener { option -> postData.item?.let { handleActionPromise(postController.voteOnPost(it.id, option)) } }
    }

    private fun restoreDraft(postId: Int) {
        // Drafts are keyed by DRAFT_TYPE and post id, the same key onPause saves under.
        val commentDraft = drafts.getDraft(DRAFT_TYPE, postId)
        addComment.setText(commentDraft)
    }

    override fun onResume() {
        super.onResume()
        // Clears notifications whose URI path points at this post while it is shown.
        pushNotificationHandler.removeNotifications { it.uri?.path == "/posts/$postId" }
    }

    override fun onPause() {
        super.onPause()

        // Saves the input under the loaded post's id, including empty text; nothing is saved if
        // the post never loaded.
        postData.item?.let { drafts.setDraft(DRAFT_TYPE, it.id, addComment.text.toString()) }
        // Drops the pending scroll so a later resume does not jump the list.
        scrollToComment = null
    }

    private fun updateViews() {
        // The input is shown only for a loaded, unlocked post; a missing post gives null, which is
        // not false, so it stays hidden.
        commentInputView.setVisible(postData.item?.isLocked == false)
        postData.item?.let {
            postView.setPostData(it)
            updateTitle()
        }

        commentList.setVisible(postData.hasItem())
    }

    /**
     * A set force flag skips the shouldUpdate check; otherwise the Boolean it resolves is piped
     * into either a load or an already resolved promise.
     */
    private fun loadPostAndCommentsIfNeeded(): Promise<Unit, Unit, Unit> {
        return when {
            forceUpdatePost -> loadPostAndComments()
            else -> postController.shouldUpdate(postData).then(DonePipe<Boolean, Unit, Unit, Unit> {
                when {
                    it -> loadPostAndComments()
                    else -> PromiseUtils.resolve(Unit)
                }
            })
        }
    }

    /**
     * Success clears both force flags; failures are reported with a load error message, and the
     * result is reduced to completion only.
     */
    private fun loadPostAndComments(): Promise<Unit, Unit, Unit> {
        return postController.update(postData).done {
            forceUpdatePost = false
            forceUpdateComments = false
        }.fail {
            // The not-found view replaces the list only when nothing is cached; a cached post
            // stays visible.
            if (it.isNotFoundError && !postData.hasItem()) {
                notFoundText.setVisible(true)
                commentList.setVisible(false)
            }
            errorHandler.handle(it, R.string.error_failed_load_post)
        }.attachTo(commentLoadingIndicator).attachTo(loadingIndicator).completionOnly()
    }

    private fun loadCommentsIfNeeded(): Promise<Unit, Unit, Unit> {
        return when {
            // Forced after a new comment is created; otherwise loads only when shouldUpdate
            // resolves true.
            forceUpdateComments -> loadComments()
            else -> commentController.shouldUpdate(comments).onTrue { loadComments() }
        }
    }

    private fun loadComments(): Promise<Unit, Unit, Unit> {
        return commentController.update(comments).done {
            forceUpdateComments = false
        }.attachTo(commentLoadingIndicator).attachTo(loadingIndicator).completionOnly()
    }

    private fun scrollToCommentIfRequired() {
        // Nothing happens with no target or when the comment is not found yet; the target stays
        // set for the next retry.
        scrollToComment?.let { id -> findCommentPosition(id)?.let { scrollToComment(it) } }
    }

    private fun findCommentPosition(id: Int): Int? {
        return when (id) {
            // Example: with 11 adapter items the last comment target resolves to position 10.
            LAST_COMMENT -> commentAdapter.itemCount - 1
            else -> commentAdapter.getPositionOfComment(id)
        }
    }

    private fun scrollToComment(position: Int) {
        layoutManager.scrollToPositionWithOffset(position, scrollToCommentOffset)
        // Removing the pending reset restarts the two-second window from this scroll; after it
        // ends, later layout or comment changes no longer move the list.
        handler.removeCallbacks(resetScrollToComment)
        handler.postDelayed(resetScrollToComment, 2.seconds)
    }

    private fun checkForStream() {
        // Stops when no post is loaded or the current stream already matches the post, so repeated
        // post updates do not reload the stream.
        val post = postData.item ?: return
        if (streamData.item?.id == post.streamId) return

        streamData.setData(streamController.getStream(post.streamId))

        // Only a stream missing locally is requested from the server.
        if (!streamData.hasItem()) {
            streamController.update(streamData)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled results and results without data are ignored.
        if (resultCode != Activity.RESULT_OK || data == null) return

        when (requestCode) {
            REQUEST_MENTION_IN_COMMENT -> {
                val userName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name")
                val displayName = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name")
                val query = data.getStringExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search")
                // The returned user name, display name and original query are passed so the
                // mention can replace the typed query.
                addComment.addMention(userName, displayName, query)
            }
        }
    }

    private fun startWritingComment() {
        addComment.showSoftKeyboard()
        // Puts the caret after the existing text, such as a restored draft.
        addComment.setSelection(addComment.text.length)
        scrollToComment = LAST_COMMENT
        scrollToCommentIfRequired()
    }

    /**
     * Returns false when the post is not loaded or the body is empty; true means the request was
     * sent, not that it succeeded.
     */
    private fun addComment(): Boolean {
        val post = postData.item ?: return false

        val body = MentionUtils.getTextForSaving(addComment.text)
        if (body.isNotEmpty()) {
            // On success the input is cleared, the new comment becomes the scroll target, and
            // comments reload with the force flag set.
            val promise = commentController.createComment(post.id, body).done { commentId ->
                addComment.setText("")
                scrollToComment = commentId
                forceUpdateComments = true
                loadCommentsIfNeeded()
            }

            handleActionPromise(promise.handleBlocking(this), R.string.error_failed_save_comment)
            return true
        }

        return false
    }

    internal fun showReportCommentDialog(comment: Comment) {
        AlertDialog.Builder(context).apply {
            setMessage(R.string.warning_report)
            // The yes button is handled by a listener given this activity and the comment.
            setPositiveButton(R.string.btn_yes, ShowReportCommentDialogListener(this@StreamPostActivity, comment))
            setNegativeButton(R.string.btn_no, null)

            showIfPossible()
        }
    }

    internal fun showEditCommentDialog(comment: Comment) {
        // Opens the comment editor screen rather than a dialog.
        CommentEditorActivity.IntentBuilder(context, comment.id).build().startActivity(this)
    }

    internal fun showDeleteCommentDialog(comment: Comment, isAdminRemoval: Boolean) {
        AlertDialog.Builder(context).apply {
            setMessage(R.string.warning_delete_comment)
            // Confirming tracks the deletion, then sends it as a normal or admin delete.
            setPositiveButton(R.string.btn_yes) { _, _ ->
                analytics.trackCommentDeleted(comment)
                deleteComment(comment.id, isAdminRemoval)
            }
            setNegativeButton(R.string.btn_no, null)

            showIfPossible()
        }
    }

    private fun deleteComment(id: Int, deleteAsAdmin: Boolean) {
        handleActionPromise(commentController.deleteComment(id, deleteAsAdmin).handleBlocking(this), R.string.error_failed_delete_comment)
    }

    fun showReportPostDialog() {
        AlertDialog.Builder(context).apply {
            setMessage(R.string.warning_report)
            setPositiveButton(R.string.btn_yes, ShowReportPostDialogListener(this@StreamPostActivity))
            setNegativeButton(R.string.btn_no, null)

            showIfPossible()
        }
    }

    fun editPost() {
        postData.item?.let {
            StreamPostEditorActivity.IntentBuilder(context, it.streamId).post(it.id).build().startActivity(this)
        }
    }

    private fun togglePostFavorite() {
        val post = postData.item ?: return
        // The snackbar shows only after the request succeeds.
        handleActionPromise(postController.favoritePost(post.id, !post.isFavorite)).done {
            // post is the live Realm object and favoritePost stores the new state locally before
            // the call, so isFavorite is read after the toggle: true means it was just added.
            showSnackbar(if (post.isFavorite) R.string.message_post_added_to_favorites else R.string.message_post_removed_from_favorites)
        }
    }

    private fun togglePostPinned() {
        val post = postData.item ?: return
        // Sends the opposite of the current pinned state; lockPost below does the same for
        // commenting.
        handleActionPromise(postController.pinPost(post.id, !post.isSticky))
    }

    private fun togglePostLocked() {
        val post = postData.item ?: return
        handleActionPromise(postController.lockPost(post.id, !post.isLocked))
    }

    /**
     * isAdminRemoval picks the admin delete call in deletePost.
     */
    internal fun showDeletePostDialog(isAdminRemoval: Boolean) {
        AlertDialog.Builder(context).apply {
            setMessage(R.string.warning_delete_entry)
            setPositiveButton(R.string.btn_yes) { _, _ -> deletePost(isAdminRemoval) }
            setNegativeButton(R.string.btn_no, null)

            showIfPossible()
        }
    }

    private fun deletePost(deleteAsAdmin: Boolean) {
        postData.item?.let { post ->
            analytics.trackPostDeleted(post)

            val promise = when {
                deleteAsAdmin -> postController.adminDeletePost(post.id)
                else -> postController.deletePost(post.id)
            }

            // The screen closes only after the delete succeeds; on failure it stays open with an
            // error.
            val wrappedPromise = promise.done { finish() }
            handleActionPromise(wrappedPromise.handleBlocking(this))
        }
    }

    /**
     * The base class handles errors with the given message; the promise returned is the one
     * loadingIndicator tracks, so callers such as togglePostFavorite chain onto it.
     */
    override fun handleActionPromise(promise: Promise<*, BeekeeperServiceException, Unit>, errorMessageId: Int): Promise<*, BeekeeperServiceException, Unit> {
        super.handleActionPromise(promise, errorMessageId)
        return loadingIndicator.withPromise(promise)
    }

    /**
     * The post id is required at construction; the other extras are optional, and build returns
     * the same intent each time.
     */
    class IntentBuilder(context: Context, postId: Int) {
        private val intent = Intent(context, StreamPostActivity::class.java)

        init {
            intent.putExtra(EXTRA_POST_ID, postId)
        }

        fun commentId(commentId: Int): IntentBuilder {
            intent.putExtra(EXTRA_COMMENT_ID, commentId)
            return this
        }

        fun currentImage(currentImage: Int): IntentBuilder {
            intent.putExtra(EXTRA_CURRENT_IMAGE, currentImage)
            return this
        }

        fun startCommenting(startCommenting: Boolean): IntentBuilder {
            intent.putExtra(EXTRA_START_COMMENTING, startCommenting)
            return this
        }

        fun forceUpdate(forceUpdate: Boolean): IntentBuilder {
            intent.putExtra(EXTRA_FORCE_UPDATE, forceUpdate)
            return this
        }

        fun build(): Intent = intent
    }
}
