/*
 * Shows a single chat conversation. It loads the conversation, pages through its messages and
 * loads any linked profile, renders messages in a bottom-anchored list, and sends typed text,
 * picked images and confirmed files. Data flows from controller wrappers (conversationData,
 * messages, profileData) through attach subscriptions into the adapter, title, options menu and
 * views, with onConversationUpdated as the central reaction to conversation changes. Paging runs
 * through iterator, driven by an endless scroll listener, with header and footer loading rows.
 * Typing notifications use a presence connection that exists only between onAttach and onDetach,
 * and message drafts are restored when the view is created and saved on stop.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.database.DraftsDatabase
import ch.beekeeper.sdk.core.dto.TypingNotification
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.services.realtime.RealTimePresenceConnection
import ch.beekeeper.sdk.core.utils.extensions.completionOnly
import ch.beekeeper.sdk.core.utils.extensions.detachFromRealm
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.activities.FileConfirmationActivity
import ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity
import ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.EndlessScrollListener
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.MessageReadObserver
import ch.beekeeper.sdk.ui.adapters.scrolllisteners.ScrollTracker
import ch.beekeeper.sdk.ui.addons.inputoptions.AddonManager
import ch.beekeeper.sdk.ui.controllers.ConversationController
import ch.beekeeper.sdk.ui.controllers.DataIteratorWithLoadingIndicator
import ch.beekeeper.sdk.ui.controllers.MessageController
import ch.beekeeper.sdk.ui.controllers.ProfileController
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.customviews.MessageBarView
import ch.beekeeper.sdk.ui.customviews.ScrollToBottomView
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.customviews.TypingNotificationsView
import ch.beekeeper.sdk.ui.dto.RawMessage
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDTO
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.PermissionManager
import ch.beekeeper.sdk.ui.utils.PhoneUtils
import ch.beekeeper.sdk.ui.utils.SimpleTextWatcher
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.getFirstVisiblePosition
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.scrollToTop
import ch.beekeeper.sdk.ui.utils.extensions.setDuration
import ch.beekeeper.sdk.ui.utils.extensions.setStartDelay
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.intent.FilePickerIntent
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil.attach
import javax.inject.Inject
import kotterknife.bindView
import me.sargunvohra.lib.ktunits.milliseconds
import me.sargunvohra.lib.ktunits.minutes
import org.jdeferred.Promise

/**
 * Instances are meant to come from Builder so the arguments bundle holds the ids that the lazy
 * properties below read back.
 */
@Suppress("TooManyFunctions", "LargeClass")
class ConversationFragment : BaseFragment() {

    companion object {

        /**
         * Result extra keys set by archiveConversation, so the caller can tell whether the
         * conversation id was archived or unarchived.
         */
        const val EXTRA_ARCHIVED_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.archived_conversation_id"
        const val EXTRA_UNARCHIVED_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.unarchived_conversation_id"

        private const val FETCH_MORE_THRESHOLD = 10
        /**
         * Activity request codes routed by onActivityResult; the permission request codes below
         * reuse the values 1 and 2, but they travel through permissionManager, so the two sets
         * never meet.
         */
        private const val REQUEST_SELECT_IMAGE = 1
        private const val REQUEST_OPEN_DETAILS = 2
        private const val REQUEST_CONFIRM_FILE_SENDING = 3
        private const val REQUEST_SELECT_ATTACHMENT = 4
        // Arguments
        private const val ARG_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.conversation_id"
        /**
         * A missing message id is stored as 0 and read back as null by initialMessageId, so an id
         * of 0 cannot be requested.
         */
        private const val ARG_MESSAGE_ID = "message_id"
        private const val ARG_TEXT = "text"
        private const val ARG_FILE_URIS = "file_uris"
        // Permissions
        private const val PERMISSION_REQUEST_SELECT_IMAGE = 1
        private const val PERMISSION_REQUEST_SELECT_ATTACHMENT = 2
        // Text drafts
        private const val DRAFT_TYPE = "ch.beekeeper.sdk.ui.fragments.ConversationFragment.conversation"
        // Scroll events threshold
        private const val SCROLL_TO_BOTTOM_MESSAGE_THRESHOLD = 2
        /**
         * With the reversed layout, position 0 is at the bottom. A first visible position of 0 or
         * 1 counts as scrolled to bottom, while 2 or more shows the jump button. At position 1 the
         * list is at the bottom with no button; at 2 the button appears.
         */
        private const val SCROLLED_TO_BOTTOM_MESSAGE_THRESHOLD = 1
        /**
         * scrollToBottom scrolls smoothly only from positions below 8; from position 5 it
         * animates, and from 20 it jumps.
         */
        private const val SMOOTH_SCROLL_THRESHOLD = 8


        val PROFILE_MAX_AGE = 10.minutes

        // Each chat screen gets its own typing manager, which sends on the screen's presence connection
        private val typingNotificationsManagerFactory = { fragment: ConversationFragment -> TypingNotificationsManagerProvider(fragment)() }

    }

    /**
     * A null messageId is written as 0, the same value as an absent argument.
     */
    class Builder(conversationId: Int, messageId: Int?) : FragmentBuilder<ConversationFragment> {

        private val arguments = Bundle()

        init {
            arguments.putInt(ARG_CONVERSATION_ID, conversationId)
            arguments.putInt(ARG_MESSAGE_ID, messageId ?: 0)
        }

        /**
         * Any text to automatically add to the message bar.
         *
         * @param text The text to show in the message bar.
         */
        fun text(text: String?) = apply {
            arguments.putString(ARG_TEXT, text)
        }

        /**
         * Any files to automatically send. Will show confirmation dialog.
         *
         * @param fileUris A list of file URIs to send.
         */
        fun files(fileUris: ArrayList<Uri>) = apply {
            arguments.putParcelableArrayList(ARG_FILE_URIS, fileUris)
        }

        override fun build() = ConversationFragment().apply {
            arguments = this@Builder.arguments
        }
    }


    /**
     * getInt returns 0 when the argument is missing, so a fragment not built through Builder
     * targets conversation 0.
     */
    val conversationId: Int by lazy {
        args.getInt(ARG_CONVERSATION_ID)
    }

    /**
     * Maps the stored 0 back to null, so callers only see real message ids.
     */
    internal val initialMessageId: Int? by lazy {
        args.getInt(ARG_MESSAGE_ID).takeIf { it != 0 }
    }

    private val initialText: String? by lazy {
        args.getString(ARG_TEXT)
    }

    private val fileUris: ArrayList<Uri>? by lazy {
        args.getParcelableArrayList(ARG_FILE_URIS)
    }

    private lateinit var adapter: MessagesAdapter

    override val layoutResource = R.layout.conversation_fragment
    private lateinit var layoutManager: LinearLayoutManager

    /**
     * Separates the first arrival of the conversation from its later removal: once this is true, a
     * null conversation closes the screen instead of showing the loading view.
     */
    private var conversationInitialized = false
    /**
     * Ensures the jump to the initial or unread message happens only once, even though
     * scrollToInitialMessage runs on every conversation or message change.
     */
    private var scrolledToInitialMessage = false

    @Inject
    lateinit var drafts: DraftsDatabase

    @Inject
    lateinit var pushNotificationHandler: PushNotificationHandler

    // Controllers
    private val userController by lazy { destroyer.own(UserController(context!!)) }

    internal val conversationController by lazy { destroyer.own(ConversationController(context!!)) }
    internal val profileController by lazy { destroyer.own(ProfileController(context!!)) }
    /**
     * Forcing this lazy value needs the arguments, because both conversationId and
     * initialMessageId are passed to the controller.
     */
    private val messageController by lazy { destroyer.own(MessageController(context!!, conversationId, initialMessageId)) }

    internal val conversationData by lazy { conversationController.getConversation(conversationId) }
    private val messages by lazy { messageController.messages }

    internal val currentUserData by lazy { userController.currentUser }
    /**
     * Starts empty. setupProfile fills it once the conversation names a profile, and each change
     * rebuilds the options menu so the call button can react.
     */
    internal val profileData = SingleItemWrapper<Profile>()

    // Views
    private val progressView by bindView<ThemedSmoothProgressBar>(R.id.beekeeper_messages_progress)
    private val messageListView by bindView<RecyclerView>(R.id.beekeeper_messages_list)
    private val dateView by bindView<TextView>(R.id.beekeeper_message_date)
    private val messageBarView by bindView<MessageBarView>(R.id.beekeeper_messages_messagebar)
    private val loadingView by bindView<View>(R.id.beekeeper_loading)
    private val typingNotificationsView by bindView<TypingNotificationsView>(R.id.typing_notifications)

    private val typingNotificationsManager by lazy { typingNotificationsManagerFactory(this) }

    /**
     * Needs adapter and layoutManager. layoutManager is only set in initMessageList, so this must
     * not be touched before the view is created.
     */
    private val messageReadObserver by lazy { destroyer.own(MessageReadObserver(adapter, layoutManager)) }

    /**
     * Pages the message list. The shared loadingIndicator is passed for the first load, and the
     * separate next/prev indicators for later pages.
     */
    private val iterator by lazy {
        DataIteratorWithLoadingIndicator(
            messageController,
            messageController.messages,
            loadingIndicator, nextLoadingIndicator, prevLoadingIndicator
        )
    }

    private val nextLoadingIndicator: LoadingIndicator = LoadingIndicator()
    private val prevLoadingIndicator: LoadingIndicator = LoadingIndicator()

    private val permissionManager = PermissionManager()

    private lateinit var profileDataLoader: DataLoader

    private val scrollToBottomButton by bindView<ScrollToBottomView>(R.id.scroll_to_bottom)

    /**
     * Created in onAttach and cleared in onDetach. initTypingNotifications dereferences it with
     * !!, so it relies on onAttach having run before onCreate.
     */
    internal var typingNotificationsConnection: RealTimePresenceConnection? = null

    /**
     * Missing conversation, features or feature object all count as disabled because of the ==
     * true comparison.
     */
    private fun isMessageReceiptsEnabled() =
        conversationData.item?.features?.messageReceiptsFeature?.isEnabled == true

    private fun isTypingNotificationsEnabled() =
        conversationData.item?.features?.typingNotificationsFeature?.isEnabled == true

    /**
     * Sender names are shown for group, campaign and survey conversations, and hidden otherwise or
     * while the conversation is not loaded.
     */
    private fun isShowSenderNames() = conversationData.item?.isGroup == true ||
        conversationData.item?.isCampaign == true ||
        conversationData.item?.isSurvey == true

    @Suppress("EmptyFunctionBlock")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The adapter must exist before setupDataLoading and initUnreadMarker, which read and
        // write its unread marker.
        adapter = restarter.own(MessagesAdapter(context!!, glide, messageController))

        setupPushNotificationFilter()

        // Runs before the conversationData subscription below, so profileDataLoader is already set
        // when onConversationUpdated calls setupProfile.
        setupDataLoading()
        initUnreadMarker()

        restarter.own(attach(permissionManager.permissionResponses, this::handlePermissionsResponse))
        restarter.own(attach(conversationData) { onConversationUpdated() })
        // Every message change retries the initial scroll, because the target message has a
        // position only once its page is loaded.
        restarter.own(attach(messages) { scrollToInitialMessage() })
        restarter.own(attach(profileData) { invalidateOptionsMenu() })

        iterator.onPrev { messageReadObserver.checkNow() }
        // After a next page arrives, a still-available previous direction means the newest page is
        // not shown, so it is preloaded for the jump-to-bottom button.
        iterator.onNext {
            if (iterator.hasPrev()) {
                messageController.preloadLastPage()
            }
            messageReadObserver.checkNow()
        }
        // The first next page freezes the adapter's unread marker, so it no longer moves while
        // older history loads.
        iterator.onNext { adapter.isUnreadMarkerFrozen = true }
        destroyer.own(drafts)
        initTypingNotifications()
    }

    /**
     * Denied permissions are dropped silently. For attachments the upload feature flag is checked
     * again, so a grant with the flag off opens nothing.
     */
    private fun handlePermissionsResponse(response: PermissionManager.PermissionsResponse) {
        if (!response.isGranted) {
            return
        }

        when (response.requestCode) {
            PERMISSION_REQUEST_SELECT_IMAGE -> openImagePicker()
            PERMISSION_REQUEST_SELECT_ATTACHMENT -> if (preferences.featureFlags.canUploadFiles()) openFileUploadPicker()
        }
    }

    /**
     * Channel credentials are reapplied on each conversation change. Incoming real-time items
     * reach the manager only when they are TypingNotification and the feature is enabled, and the
     * manager's output list is rendered.
     */
    private fun initTypingNotifications() {
        restarter.own(attach(conversationData) {
            updateTypingNotificationsConnection()
        })

        restarter.own(attach(typingNotificationsConnection!!.realTimeItems) {
            if (isTypingNotificationsEnabled() && it is TypingNotification) {
                typingNotificationsManager.onReceiveNotification(it)
            }
        })

        restarter.own(attach(typingNotificationsManager.typingNotifications) {
            typingNotificationsView.displayNotifications(it)
        })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        typingNotificationsConnection = RealTimePresenceConnection(context)
    }

    override fun onDetach() {
        super.onDetach()
        typingNotificationsConnection?.destroy()
        typingNotificationsConnection = null
    }

    /**
     * The connection changes only when it exists, the feature is on and credentials are present;
     * otherwise the previous channel configuration stays.
     */
    private fun updateTypingNotificationsConnection() {
        if (typingNotificationsConnection != null && isTypingNotificationsEnabled()) {
            conversationData.item?.features?.typingNotificationsFeature?.channelCredentials?.let {
                typingNotificationsConnection?.setChannelConfiguration(it.channelName, it.key)
            }
        }
    }

    /**
     * The predicate returns false only for pushes whose uri path is this conversation's path, e.g.
     * /conversations/42 when conversationId is 42. The same lambda instance is registered on start
     * and unregistered on stop, so the pair always matches.
     */
    private fun setupPushNotificationFilter() {
        val pushNotificationFilter = { pushNotification: PushNotificationDTO ->
            pushNotification.uri?.path != "/conversations/$conversationId"
        }

        restarter.own(object : Restartable {

            override fun start() {
                pushNotificationHandler.registerFilter(pushNotificationFilter)
            }

            override fun stop() {
                pushNotificationHandler.unregisterFilter(pushNotificationFilter)
            }
        })
    }

    private fun setupDataLoading() {
        restarter.own(DataLoader(context!!, SetupDataLoadingAction(this)))
        setupProfileLoading()
    }

    /**
     * Failures are reported only on the first attempt (retryCount 0) and never for not-found
     * errors, so retries fail quietly. completionOnly reduces the result to a Unit promise.
     */
    internal fun loadConversation(retryCount: Int): Promise<Unit, Unit, Unit> = conversationController.update(conversationData).fail { error ->
        if (retryCount == 0 && !error.isNotFoundError) {
            errorHandler.handle(error, R.string.error_failed_to_load_messages)
        }
    }.completionOnly()

    /**
     * Runs at most once in effect: only while profileData is empty and the conversation names a
     * profile. The locally stored profile is set first, then the loader refreshes it.
     */
    private fun setupProfile() {
        if (!profileData.hasItem() && conversationData.item?.profile != null) {
            profileController.getProfile(conversationData.item!!.profile!!).let {
                profileData.setData(it)
            }
            profileDataLoader.load()
        }
    }

    private fun setupProfileLoading() {
        profileDataLoader = DataLoader(context!!, SetupProfileLoadingCheck(this))
        restarter.own(profileDataLoader)
    }

    /**
     * The refresh is tied to loadingIndicator, so the progress bar also shows while the profile
     * loads.
     */
    internal fun loadProfile(): Promise<Unit, Unit, Unit> = profileController.update(profileData).attachTo(loadingIndicator).completionOnly()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // initMessageList must come first, because it sets the layoutManager used by the
        // scroll-to-bottom listener and by messageReadObserver.
        initMessageList()
        initMessageBox()
        initScrollToBottomButton()
        destroyer.own(progressView.attachLoadingIndicator(loadingIndicator))
        applyInitialMessage()
        // Skipped when the activity is recreated, so a configuration change does not reopen the
        // file confirmation for files already offered.
        if (!(activity as BaseActivity).isRecreated) {
            sendInitialFiles()
        }

        viewRestarter.own(messageBarView.addTextChangedListener(object : SimpleTextWatcher() {

            @Suppress("EmptyFunctionBlock")
            override fun afterTextChanged(s: Editable) {
                // Empty text reports typing stopped, and any other text reports typing, on every
                // edit while the feature is enabled.
                if (!isTypingNotificationsEnabled()) {
                    return
                }

                if (s.isEmpty()) {
                    typingNotificationsManager.onTypingStopped()
                } else {
                    typingNotificationsManager.onTyping()
                }
            }
        }))
    }

    /**
     * Passed-in text wins over the saved draft. An empty string counts as absent, so e.g. text ""
     * falls back to the draft.
     */
    private fun applyInitialMessage() {
        val text = initialText?.takeIf { it.isNotEmpty() }
            ?: drafts.getDraft(DRAFT_TYPE, conversationId)
        messageBarView.message = text
    }

    /**
     * Copied to a local val so the smart cast after the null-or-empty check holds for the lazy
     * property.
     */
    private fun sendInitialFiles() {
        val fileUris = fileUris
        if (!fileUris.isNullOrEmpty()) {
            val intent = FileConfirmationActivity.IntentBuilder(context!!, fileUris)
                .subtitle(conversationData.item?.name)
                .build()
            startActivityForResult(intent, REQUEST_CONFIRM_FILE_SENDING)
        }
    }

    private fun initMessageList() {
        layoutManager = NPALinearLayoutManager(context!!)
        // Reverse layout anchors position 0 at the bottom of the screen, which is why the bottom
        // checks compare the first visible position with small thresholds.
        layoutManager.reverseLayout = true
        messageListView.layoutManager = layoutManager
        messageListView.adapter = adapter

        initFloatingDate()
        initInfiniteScroll()
        initMessageReadObserver()
    }

    private fun createLoadingView(parent: ViewGroup): View =
        layoutInflater.inflate(R.layout.loading_list_item, parent, false)

    private fun initFloatingDate() {
        dateView.visibility = View.INVISIBLE

        // While the list moves, the date of the last visible item (the top one in the reversed
        // list) floats at the top; it hides when the list goes idle or a scroll event carries no
        // movement.
        restarter.own(attach(messageListView, object : RecyclerView.OnScrollListener() {

            private var visibleDate: String? = null

            // Acts only when the date changes. Showing slides in over 200 ms after 150 ms; hiding
            // slides up by the view's bottom over 250 ms after 500 ms. The text is set only when
            // showing, so the old date stays visible while it slides away.
            private fun showDate(date: String?) {
                if (visibleDate != date) {
                    visibleDate = date
                    val visible = !date.isNullOrEmpty()
                    ViewCompat.animate(dateView)
                        .translationY(if (visible) 0f else -dateView.bottom.toFloat())
                        .setDuration((if (visible) 200 else 250).milliseconds)
                        .setStartDelay((if (visible) 150 else 500).milliseconds)
                        .start()
                    if (visible) {
                        dateView.text = visibleDate
                    }
                    if (visible && dateView.visibility == View.INVISIBLE) {
                        dateView.visibility = View.VISIBLE
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()

                if ((dx != 0 || dy != 0) && lastVisiblePosition < adapter.count) {
                    val wrapper = adapter.getItem(lastVisiblePosition)
                    val message = (wrapper?.message)
                    if (message != null) {
                        showDate(DateUtils.getFormattedDate(context!!, message.created))
                    }
                } else {
                    showDate(null)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    showDate(null)
                }
            }
        }))
    }

    private fun initScrollToBottomButton() {
        // On each scroll, the adapter learns whether the bottom is reached (position 0 or 1 with
        // no remaining previous page), and the jump button shows from position 2. Hiding the
        // button also clears its unread badge.
        restarter.own(attach(messageListView, object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                layoutManager.getFirstVisiblePosition()?.let {
                    adapter.isScrolledToBottom = it <= SCROLLED_TO_BOTTOM_MESSAGE_THRESHOLD && !iterator.hasPrev()
                    val shouldShow = it >= SCROLL_TO_BOTTOM_MESSAGE_THRESHOLD
                    scrollToBottomButton.isShowing = shouldShow

                    if (!shouldShow) {
                        scrollToBottomButton.badgeVisible = false
                    }
                }
            }
        }))

        // With the feature flag off, the button stays hidden even though the scroll listener still
        // updates its state.
        if (preferences.featureFlags.isScrollToBottomInChatsEnabled()) {
            ViewUtils.setOnClickListener(scrollToBottomButton, { onScrollToBottomButtonClicked() }, true)
            handler.post { scrollToBottomButton.setVisible(true) }
        } else {
            scrollToBottomButton.setVisible(false)
        }
    }

    /**
     * If the newest page is already preloaded, the controller switches to it before scrolling;
     * otherwise the list just scrolls. Analytics receives false or true to tell the two cases
     * apart.
     */
    private fun onScrollToBottomButtonClicked() {
        if (messageController.preloadState == MessageController.PreloadState.LOADED) {
            analytics.trackConversationJumpToBottomButtonClicked(conversationData.item, false)

            messageController.switchToPreloadedLastPage()
                .done {
                    scrollToBottom()
                }
        } else {
            analytics.trackConversationJumpToBottomButtonClicked(conversationData.item, true)

            scrollToBottom()
        }
    }

    /**
     * Loading rows are added as header or footer only when messages already exist, since the first
     * load is shown by the progress bar. A paging error is reported and clears both rows.
     */
    private fun initInfiniteScroll() {
        restarter.own(
            attach(
                messageListView,
                EndlessScrollListener(iterator, layoutManager, FETCH_MORE_THRESHOLD)
            )
        )
        val scrollTracker = ScrollTracker()
        restarter.own(attach(messageListView, scrollTracker))
        restarter.own(attach(scrollTracker.scrollDistances) {
            analytics.trackConversationScrolled(conversationData.item, it)
        })

        restarter.own(attach(nextLoadingIndicator.onChanged) {
            adapter.footerView = (if (it && !messages.isEmpty) createLoadingView(messageListView) else null)
        })
        restarter.own(attach(prevLoadingIndicator.onChanged) {
            adapter.headerView = (if (it && !messages.isEmpty) createLoadingView(messageListView) else null)
        })
        iterator.onError {
            errorHandler.handle(it, R.string.error_failed_to_load_messages)
            adapter.headerView = (null)
            adapter.footerView = (null)
        }
    }

    private fun initMessageReadObserver() {
        restarter.own(attach(messageListView, messageReadObserver))
        // Each read range emitted by the observer is marked read in the controller.
        restarter.own(attach(messageReadObserver.readMessages) {
            messageController.markMessagesInRangeAsRead(it)
        })
    }

    /**
     * Button events are ignored once the fragment is detached. Photo asks for camera and storage
     * permissions, and attachment asks for storage only; the grants come back through
     * handlePermissionsResponse.
     */
    private fun initMessageBox() {
        messageBarView.isFileUploadAllowed = preferences.featureFlags.canUploadFiles()
        viewRestarter.own(attach(messageBarView.buttonEvents) {
            if (!isAdded) return@attach

            when (it) {
                MessageBarView.ButtonEvent.PHOTO_BUTTON_CLICKED -> {
                    permissionManager.requestCameraAndStorage(
                        context!!,
                        fragment = this,
                        requestCode = PERMISSION_REQUEST_SELECT_IMAGE
                    )
                }

                MessageBarView.ButtonEvent.ATTACHMENT_BUTTON_CLICKED -> {
                    permissionManager.requestStorage(
                        context!!,
                        fragment = this,
                        requestCode = PERMISSION_REQUEST_SELECT_ATTACHMENT
                    )
                }

                else -> { }
            }
        })

        // Typed messages are sent directly, while images chosen from the bar go through the file
        // confirmation screen first.
        viewRestarter.own(attach(messageBarView.messages, ::sendMessage))
        viewRestarter.own(attach(messageBarView.images) { openFileConfirmation(listOf(it)) })
        viewRestarter.own(messageBarView)

        // The addon manager is owned by both viewRestarter and destroyer. Its reload action resets
        // the content only while online, and its archive action archives this conversation.
        val addonController = destroyer.own(viewRestarter.own(
            AddonManager(
                conversationData, messageController,
                object : AddonManager.ActionPerformer {

                    override fun archiveConversation() {
                        this@ConversationFragment.archiveConversation(true)
                    }

                    override fun reloadConversation() {
                        if (network.isOnline) {
                            resetContent()
                        }
                    }
                }
            )
        ))
        addonController.setMessageBarView(messageBarView)
        addonController.setMessagesAdapter(adapter)

        viewRestarter.own(attach(addonController.messages, ::sendMessage))
    }

    /**
     * Scrolls to the bottom only after the send promise completes, so a failed send leaves the
     * scroll position alone.
     */
    private fun sendMessage(message: RawMessage) {
        messageController.sendMessage(message).done {
            scrollToBottom()
        }
    }

    /**
     * Does nothing when no first visible position is available; otherwise it scrolls smoothly only
     * when within SMOOTH_SCROLL_THRESHOLD of the bottom.
     */
    private fun scrollToBottom() {
        layoutManager.getFirstVisiblePosition()?.let {
            messageListView.scrollToTop(it < SMOOTH_SCROLL_THRESHOLD)
        }
    }

    private fun openFileUploadPicker() {
        startActivityForResult(
            FilePickerIntent.Builder(context!!)
                .title(R.string.title_select_file)
                .files()
                .build(),
            REQUEST_SELECT_ATTACHMENT
        )
    }

    private fun openImagePicker() {
        val intent = FilePickerIntent.Builder(context!!)
            .title(R.string.title_select_picture)
            .build()
        startActivityForResult(intent, REQUEST_SELECT_IMAGE)
    }

    /**
     * Three cases: a null conversation after initialization closes the screen; the first non-null
     * value starts the session, records analytics and resets paging; a null value before
     * initialization keeps the loading view and hides the message bar. After the first case,
     * adapter flags, title, menu, badge, profile, unread marker and the initial scroll all
     * refresh.
     */
    @Suppress("ComplexMethod")
    private fun onConversationUpdated() {
        val conversation = conversationData.item

        if (conversation == null && conversationInitialized) {
            finish()
            return
        }

        if (conversation != null && !conversationInitialized) {
            conversationInitialized = true

            analytics.trackChatSessionBeganWithConversation(conversation)

            resetContent()
        }
        adapter.isGroupConversation = conversationData.item?.isGroup ?: false
        adapter.isMessageReceiptsEnabled = isMessageReceiptsEnabled()
        adapter.isShowSenderNames = isShowSenderNames()
        invalidateOptionsMenu()
        setTitle(conversationData.item?.name ?: "")
        loadingView.setVisible(conversation == null)
        messageBarView.setVisible(conversation != null)

        scrollToBottomButton.badgeVisible = conversation?.isUnread ?: false

        setupProfile()

        initUnreadMarker()
        scrollToInitialMessage()
    }

    /**
     * Targets the argument message id, else the unread marker's message; with neither, nothing
     * happens. The scroll goes to the item after the target when one exists. For example, a target
     * at position 5 of 20 scrolls to 6, while position 19 of 20 stays at 19, then applies the
     * last-seen offset.
     */
    private fun scrollToInitialMessage() {
        // Use the message id from the arguments, otherwise the one of the unread marker
        val initialMessageId = initialMessageId ?: adapter.unreadMarker?.messageId ?: return
        if (!scrolledToInitialMessage) {
            val position = adapter.getPositionOfMessage(initialMessageId) ?: return
            val offset = position.let { if (it + 1 < adapter.count) it + 1 else it }
            layoutManager.scrollToPositionWithOffset(offset, dimen(R.dimen.message_last_seen_offset))
            scrolledToInitialMessage = true
        }
    }

    /**
     * No menu is built until the conversation has loaded.
     */
    override fun onCreateOptionsMenu(menu: Menu) {
        val conversation = conversationData.item ?: return

        inflateMenu(menu, R.menu.conversation_fragment)
        menu.findItem(R.id.menubtn_details).isVisible = conversation.isGroup
        menu.findItem(R.id.menubtn_archive).isVisible = conversation.isInInbox
        menu.findItem(R.id.menubtn_unarchive).isVisible = conversation.isArchived
        menu.findItem(R.id.menubtn_call).isVisible = isCallButtonVisible() && isCallButtonEnabled()
    }

    /**
     * All four must hold: the feature flag, a one-on-one chat, a profile not marked as a bot (a
     * missing profile passes), and a device able to call. The button is shown only when a phone
     * number is also known.
     */
    private fun isCallButtonVisible() = preferences.featureFlags.showCallButtonOnProfile() &&
        conversationData.item?.isOneOnOne == true &&
        profileData.item?.isBot != true &&
        PhoneUtils.canCallPhoneNumbers(context!!)

    private fun isCallButtonEnabled() = profileData.item?.phoneNumber != null

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menubtn_details -> {
                openGroupChatDetails()
                true
            }

            R.id.menubtn_archive -> {
                archiveConversation(true)
                true
            }

            R.id.menubtn_unarchive -> {
                archiveConversation(false)
                true
            }

            R.id.menubtn_call -> {
                callPhoneNumber()
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun openGroupChatDetails() {
        val intent = GroupConversationDetailsActivity.IntentBuilder(context!!, conversationId).build()
        startActivityForResult(intent, REQUEST_OPEN_DETAILS)
    }

    private fun callPhoneNumber() {
        profileData.item?.phoneNumber?.let { phoneNumber ->
            analytics.trackCallChatButtonClicked()
            PhoneUtils.callPhoneNumber(context!!, phoneNumber)
        }
    }

    /**
     * On success the screen returns RESULT_OK with an extra keyed by the archive direction and
     * closes. handleBlocking ties the promise to this fragment while it runs.
     */
    private fun archiveConversation(archive: Boolean) {
        val promise = conversationController.archive(conversationId, archive)
            .done {
                val intent = Intent().apply {
                    val key = if (archive) EXTRA_ARCHIVED_CONVERSATION_ID else EXTRA_UNARCHIVED_CONVERSATION_ID
                    putExtra(key, conversationId)
                }
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        handleActionPromise(promise.handleBlocking(this))
    }

    @Suppress("NestedBlockDepth")
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        when (requestCode) {
            REQUEST_SELECT_IMAGE -> {
                if (resultCode == Activity.RESULT_OK) {
                    val parser = FilePickerIntent.Parser()
                    // The camera check is made before the files are read, and it decides whether
                    // the user must confirm.
                    val shouldConfirm = !parser.isFromCamera(context!!)
                    val images = parser.getFiles(context!!, intent)

                    if (shouldConfirm) {
                        openFileConfirmation(images)
                    } else {
                        logDebug("Sending ${images.size} image(s) in chat")
                        images.forEach { sendMessage(RawMessage(it)) }
                    }
                }
            }

            REQUEST_OPEN_DETAILS -> {
                // Leaving the group from the details screen closes this conversation as well.
                if (resultCode == GroupConversationDetailsActivity.EVENT_LEFT_CHAT) {
                    finish()
                }
            }

            REQUEST_SELECT_ATTACHMENT -> {
                if (resultCode == Activity.RESULT_OK) {
                    val files = FilePickerIntent.Parser().getFiles(context!!, intent)
                    openFileConfirmation(files)
                }
            }

            REQUEST_CONFIRM_FILE_SENDING -> {
                if (resultCode == Activity.RESULT_OK && intent != null) {
                    // Each confirmed file is sent as its own message, and each send scrolls to the
                    // bottom when it completes.
                    val images =
                        intent.getParcelableArrayListExtra<Uri>("ch.beekeeper.sdk.ui.activities.FileConfirmationActivity.files")
                    logDebug("Sending ${images.size} files(s) in chat")
                    images.forEach {
                        sendMessage(RawMessage(it))
                    }
                }
            }
        }
    }

    private fun openFileConfirmation(files: List<Uri>) {
        FileConfirmationActivity.IntentBuilder(context!!, files)
            .subtitle(conversationData.item?.name)
            .build()
            .also {
                startActivityForResult(it, REQUEST_CONFIRM_FILE_SENDING)
            }
    }

    /**
     * Ignored unless resumed. Groups open their details screen; other conversations open the
     * linked profile through LinkHandler.
     */
    fun onTitleClicked() {
        if (!isResumed) {
            return
        }

        conversationData.item?.let { conversation ->
            if (conversation.isGroup) {
                openGroupChatDetails()
            } else {
                LinkHandler.handle(context!!, "/profiles/${conversation.profile}")
            }
        }
    }

    /**
     * The current bar text is saved on every stop, so applyInitialMessage can restore it later.
     */
    override fun onStop() {
        super.onStop()
        drafts.setDraft(DRAFT_TYPE, conversationId, messageBarView.message)
    }

    override fun onDestroy() {
        super.onDestroy()
        analytics.trackChatSessionCompletedWithConversation(conversationData.item)
    }

    /**
     * The badge appears only while the jump button is showing and the message comes from someone
     * other than the current user; read tracking is then rechecked.
     */
    fun onNewMessageReceived(message: Message) {
        if (scrollToBottomButton.isShowing == true && message.userId != currentUserData.item?.id) {
            scrollToBottomButton.badgeVisible = true
        }

        messageReadObserver.checkNow()
    }

    fun resetContent() {
        iterator.reset()
    }

    /**
     * The marker is set only while the adapter has none, as a detached copy, so later conversation
     * updates do not move it. A missing conversation leaves it null.
     */
    private fun initUnreadMarker() {
        conversationData.item?.unreadMarker.let {
            if (adapter.unreadMarker == null) {
                adapter.unreadMarker = it?.detachFromRealm()
            }
        }
    }

    /**
     * The result is forwarded to permissionManager, which emits it through permissionResponses to
     * handlePermissionsResponse.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        permissionManager.handle(requestCode, permissions, grantResults)
    }
}
