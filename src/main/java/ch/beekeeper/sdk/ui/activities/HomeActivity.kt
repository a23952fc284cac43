/*
 * Runs the signed-in home screen, where a bottom navigation bar selects among four fragments shown
 * in a tab content view. Status, sync and navigation-extension data are loaded through DataLoader
 * and observers handed to restarter.own. Status changes refresh the tab badges and trigger a
 * single announcement or upgrade prompt. Incoming intents go to IntentHandler, which calls back
 * into the Performer methods here. For sharing, those methods stash text or file URIs in fields
 * and open a picker for a result, and onActivityResult turns the choice into an editor or
 * conversation intent carrying that stash. Shared data, the update flag and the active tab are
 * kept across recreation through the saved instance state.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.HomeTabAdapter
import ch.beekeeper.sdk.ui.authentication.LogoutManager
import ch.beekeeper.sdk.ui.controllers.NavigationExtensionController
import ch.beekeeper.sdk.ui.controllers.StatusController
import ch.beekeeper.sdk.ui.controllers.SyncController
import ch.beekeeper.sdk.ui.customviews.BottomNavigationBar
import ch.beekeeper.sdk.ui.customviews.TabContentView
import ch.beekeeper.sdk.ui.fragments.BaseFragment
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment
import ch.beekeeper.sdk.ui.fragments.MoreFragment
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment
import ch.beekeeper.sdk.ui.fragments.StreamsFragment
import ch.beekeeper.sdk.ui.fragments.TabReselectedListener
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationAvailabilityChecker
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationCategory
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDTO
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.AppUpgradeHandler
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.utils.zendesk.ZendeskBuilder
import ch.beekeeper.sdk.ui.utils.zendesk.ZendeskUtils
import javax.inject.Inject
import kotterknife.bindView
import me.sargunvohra.lib.ktunits.seconds

class HomeActivity : BaseActivity(), MoreFragment.TabHost, IntentHandler.Performer {
    companion object {
        /**
         * Posted on every resume and removed in onPause, so a pause within this delay cancels the
         * pending in-app notification.
         */
        private val IN_APP_NOTIFICATION_DELAY = 1.seconds

        /**
         * Request codes that onActivityResult switches on to tell the three result-returning
         * activities apart.
         */
        private const val REQUEST_SELECT_STREAM_FOR_SHARING = 41
        private const val REQUEST_SELECT_CONVERSATION_FOR_SHARING = 43
        private const val REQUEST_SHOW_ANNOUNCEMENT = 44

        /**
         * Bundle keys written in onSaveInstanceState and read back in onCreate only when a saved
         * state is passed in.
         */
        private const val STATE_SHARED_TEXT = "shared_text"
        private const val STATE_SHARED_FILES = "shared_files"
        private const val STATE_UPDATE_HANDLED = "update_handled"
        private const val STATE_ACTIVE_TAB_ID = "active_tab_id"

        /**
         * When this extra is true, onCreate calls finish() before inflating the layout or running
         * any setup.
         */
        const val EXTRA_FINISH_IMMEDIATELY = "ch.beekeeper.sdk.ui.activities.HomeActivity.finish_immediately"
    }

    private val tabContentView by bindView<TabContentView>(R.id.tab_content)
    private val navigationBar by bindView<BottomNavigationBar>(R.id.nav_bar)
    /**
     * A tab id is the fully qualified class name of that tab's fragment. It defaults to the
     * streams tab, follows the tab-switched listener and is restored from the saved state.
     */
    private var activeTabId = StreamsFragment::class.java.name

    /**
     * Pending share payload. Each Performer share method sets one of these two fields and nulls
     * the other. Both are cleared just before the resulting editor or conversation activity
     * starts.
     */
    private var sharedText : String? = null
    private var sharedFileUris : List<Uri>? = null

    /**
     * Becomes true the first time a loaded status is handled, so the announcement or upgrade
     * prompt runs once; it is saved so recreation does not repeat it.
     */
    private var updateHandled = false

    @Inject lateinit var pushNotificationHandler: PushNotificationHandler

    private val adapter by lazy { HomeTabAdapter(supportFragmentManager) }

    /**
     * These are created lazily and passed through destroyer.own. Only the authenticated setup path
     * touches them, so they are never built for a signed-out start.
     */
    private val statusController by lazy { destroyer.own(StatusController(context)) }
    private val statusData by lazy { statusController.status }

    internal val navigationExtensionController: NavigationExtensionController by lazy { destroyer.own(NavigationExtensionController(context)) }
    internal val navigationExtensions by lazy { navigationExtensionController.navigationExtensions }

    internal val syncController: SyncController by lazy { destroyer.own(SyncController(context)) }

    private val upgradeHandler by lazy { AppUpgradeHandler(context) }

    private val intentHandler by lazy { IntentHandler(context, this) }

    /**
     * Each delayed runnable checks isFinishing and isAuthenticated again when it runs, because
     * either can change during the post delay.
     */
    private val showInAppNotificationRunnable = Runnable {
        if (!isFinishing && isAuthenticated) {
            analytics.showInAppNotificationIfAvailable(this)
        }
    }

    private val showPlayStoreWarningRunnable = Runnable {
        if (!isFinishing && isAuthenticated) {
            PushNotificationAvailabilityChecker(context).promptPlayStoreServicesAvailabilityIfNecessary()
        }
    }

    private val showActivatePushNotificationsDialogRunnable = Runnable {
        if (!isFinishing && isAuthenticated) {
            PushNotificationAvailabilityChecker(context).promptActivatePushNotificationIfNecessary()
        }
    }

    override val transitionOut = 0

    override val hasTransparentStatusBar = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // don't proceed if the activity just finished
        if (isFinishing) return

        // finish right away if the caller asked for it
        if (extras.getBoolean(EXTRA_FINISH_IMMEDIATELY)) {
            finish()
            return
        }

        // The non-null assertion holds because onSaveInstanceState always writes the tab id, and
        // activeTabId is never null.
        if (savedInstanceState != null) {
            sharedText = savedInstanceState.getString(STATE_SHARED_TEXT)
            sharedFileUris = savedInstanceState.getParcelableArrayList(STATE_SHARED_FILES)
            updateHandled = savedInstanceState.getBoolean(STATE_UPDATE_HANDLED)
            activeTabId = savedInstanceState.getString(STATE_ACTIVE_TAB_ID)!!
        }

        setContentView(R.layout.home_activity)

        // Tabs, status, sync, push filtering and extensions are set up only for a signed-in user;
        // a signed-out start still gets the layout and intent handling.
        if (isAuthenticated) {
            setupTabs()
            setupStatus()
            setupSync()
            setupPushNotificationHelper()
            setupNavigationExtensionLoading()

            // The prompts and download cleanup run only on a fresh start, so recreating the
            // activity does not queue them again.
            if (!isRecreated) {
                checkPlayStore()
                checkPushNotificationsActive()
                deleteOldDownloads()
            }
        }

        if (!isRecreated) {
            // the intent is only handled on a fresh start, not when the activity is recreated
            handleIntent(intent)
        }
    }

    /**
     * The fragment manager and adapter are attached before the tabs are added. Tabs are added in
     * this order, so for example a restored ConversationsFragment id gives index 1 from
     * getTabIndex and reopens that page.
     */
    private fun setupTabs() {
        tabContentView.fragmentManager = supportFragmentManager
        tabContentView.adapter = adapter

        navigationBar.addTab(StreamsFragment::class.java.name, R.string.title_streams, R.drawable.ic_stream_24dp)
        navigationBar.addTab(ConversationsFragment::class.java.name, R.string.title_private_messages, R.drawable.ic_forum_black_24dp)
        navigationBar.addTab(NotificationsFragment::class.java.name, R.string.title_notifications, R.drawable.ic_notifications_black_24dp)
        navigationBar.addTab(MoreFragment::class.java.name, R.string.title_more_tab, R.drawable.ic_more_tab_24dp)
        navigationBar.activeTab = activeTabId

        tabContentView.setCurrentItem(navigationBar.getTabIndex(activeTabId))
        // Keeps activeTabId in step with the bar so onSaveInstanceState stores the tab the user
        // last picked.
        navigationBar.tabSwitchedListener = { tabId: String, index: Int ->
            logDebug("Tab switched to $tabId")
            tabContentView.setCurrentItem(index)
            activeTabId = tabId
        }
        // A reselect is forwarded only to a fragment that is resumed and implements
        // TabReselectedListener; any other fragment ignores it.
        navigationBar.tabReselectedListener = { _, index ->
            val fragment = adapter.getItem(index)
            if (fragment.isResumed && fragment is TabReselectedListener) {
                fragment.onTabReselected()
            }
        }
    }

    private fun checkPlayStore() {
        // The wait comes from PushNotificationAvailabilityChecker.DISPLAY_DELAY; the runnable is
        // removed in onPause.
        handler.postDelayed(showPlayStoreWarningRunnable, PushNotificationAvailabilityChecker.DISPLAY_DELAY)
    }

    private fun checkPushNotificationsActive() {
        handler.postDelayed(
            showActivatePushNotificationsDialogRunnable,
            PushNotificationAvailabilityChecker.DISPLAY_DELAY
        )
    }

    private fun setupInAppNotifications() {
        handler.postDelayed(showInAppNotificationRunnable, IN_APP_NOTIFICATION_DELAY)
    }

    override fun onResume() {
        super.onResume()

        setupInAppNotifications()
    }

    /**
     * Cancels pending in-app and Play Store runnables so they cannot fire while the activity is in
     * the background.
     */
    override fun onPause() {
        super.onPause()

        handler.removeCallbacks(showInAppNotificationRunnable)
        handler.removeCallbacks(showPlayStoreWarningRunnable)
    }

    private fun setupStatus() {
        // On each status change the badges are refreshed first, then handleUpdate decides about
        // announcements or upgrades. The DataLoader below asks statusController to refresh that
        // same statusData.
        restarter.own(RestarterUtil.attach(statusData) {
            // keep the views up to date
            updateStatusViews()
            // handle updates
            handleUpdate()
        })
        restarter.own(DataLoader(context) { statusController.update(statusData) })
    }

    /**
     * The loader callback gets an Int. Only for 0 does it check whether sync needs an update,
     * chaining the update through onTrue. For any other value it returns an already resolved Unit
     * promise so the loader still receives a result.
     */
    private fun setupSync() {
        restarter.own(DataLoader(context) {
            if (it == 0) {
                val sync = syncController.sync
                syncController.shouldUpdate(sync).onTrue {
                    syncController.update(sync)
                }
            } else {
                PromiseUtils.resolve<Unit, Unit, Unit>(Unit)
            }
        })
    }

    private fun setupPushNotificationHelper() {
        // Returns false for stream pushes while the streams or notifications tab is active, false
        // for conversation pushes while the conversations tab is active, and true for every other
        // category.
        val pushNotificationFilter: (PushNotificationDTO) -> Boolean = { pushNotification ->
            when (pushNotification.category) {
                // filter if the corresponding tab is already active
                PushNotificationCategory.STREAMS ->
                    !(navigationBar.activeTab == StreamsFragment::class.java.name || navigationBar.activeTab == NotificationsFragment::class.java.name)
                PushNotificationCategory.CONVERSATIONS ->
                    !(navigationBar.activeTab == ConversationsFragment::class.java.name)
                else -> true
            }
        }

        // The filter is registered on restarter start, unless another activity is being started,
        // and unregistered on stop, so it applies only while this screen is active.
        restarter.own(object : Restartable {
            override fun start() {
                if (!isNewActivityStarting) {
                    pushNotificationHandler.registerFilter(pushNotificationFilter)
                }
            }

            override fun stop() {
                pushNotificationHandler.unregisterFilter(pushNotificationFilter)
            }
        })
    }

    /**
     * Does nothing until a status item exists. After the first item, the flag blocks every later
     * call, including when no announcement or update is present.
     */
    private fun handleUpdate() {
        statusData.item?.let { status ->
            // do not handle update twice
            if (updateHandled || !isAuthenticated) return

            updateHandled = true

            // An announcement takes precedence over an update. If handleAnnouncement returns null,
            // nothing starts but updateHandled stays true.
            if (status.hasAnnouncement()) {
                upgradeHandler.handleAnnouncement(status.announcement!!)?.also { intent ->
                    startActivityForResult(intent, REQUEST_SHOW_ANNOUNCEMENT)
                }
            } else if (status.hasUpdate()) {
                upgradeHandler.handleUpgradeWithPrompt(status.update)
            }
        }
    }

    /**
     * Example: 3 unread messages shows the conversations badge. 2 notifications while the
     * notifications tab is active hides its badge. A null item counts as 0, so both badges are
     * hidden.
     */
    private fun updateStatusViews() {
        navigationBar.setBadgeVisible(ConversationsFragment::class.java.name, (statusData.item?.unreadMessages ?: 0) > 0)

        val shouldShowNotificationsBadge = (statusData.item?.notifications ?: 0) > 0 && navigationBar.activeTab != NotificationsFragment::class.java.name
        navigationBar.setBadgeVisible(NotificationsFragment::class.java.name, shouldShowNotificationsBadge)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        logDebug("Received new Intent: ${intent.action}")

        // Replaces the stored intent so getIntent returns the newest one before it is handled.
        setIntent(intent)
        handleIntent(intent)
    }

    private fun handleIntent(intent: Intent) {
        intentHandler.handleIntent(intent, isAuthenticated)
    }

    private fun setupNavigationExtensionLoading() {
        restarter.own(DataLoader(context) {
            navigationExtensionController.shouldUpdate(navigationExtensions).onTrue {
                navigationExtensionController.update(navigationExtensions)
            }
        })
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(STATE_UPDATE_HANDLED, updateHandled)
        outState.putString(STATE_SHARED_TEXT, sharedText)
        outState.putString(STATE_ACTIVE_TAB_ID, activeTabId)

        // The URIs are copied into an ArrayList because putParcelableArrayList takes only that
        // type. When the field is null the key is left out, and restoring it gives null.
        sharedFileUris?.let { files ->
            outState.putParcelableArrayList(STATE_SHARED_FILES, ArrayList(files))
        }
    }


    private fun deleteOldDownloads() {
        FileDownloadUtils.deleteOldDownloads(context)
    }

    /**
     * Performer callbacks store one payload kind, clear the other and open the matching picker for
     * a result.
     */
    override fun selectStreamAndCreatePostWith(text: String) {
        sharedText = text
        sharedFileUris = null
        openStreamSelectorForSharing()
    }

    override fun selectStreamAndCreatePostWith(fileUris: List<Uri>) {
        sharedText = null
        sharedFileUris = fileUris
        openStreamSelectorForSharing()
    }

    private fun openStreamSelectorForSharing() {
        StreamSelectorActivity.IntentBuilder(context)
            .title(getString(R.string.title_select_stream_for_sharing))
            .badges(false)
            .excludeReadonly(true)
            .build()
            .also { startActivityForResult(it, REQUEST_SELECT_STREAM_FOR_SHARING) }
    }

    override fun selectConversationAndSend(text: String) {
        sharedText = text
        sharedFileUris = null
        openConversationSelectorForSharing()
    }

    override fun selectConversationAndSend(fileUris: List<Uri>) {
        sharedText = null
        sharedFileUris = fileUris
        openConversationSelectorForSharing()
    }

    private fun openConversationSelectorForSharing() {
        // The home screen moves to the conversations tab before the picker opens, so returning
        // from it lands there.
        switchTab<ConversationsFragment>(ConversationsFragment::class.java.name)
        ConversationShareActivity.IntentBuilder(context)
            .build()
            .also { startActivityForResult(it, REQUEST_SELECT_CONVERSATION_FOR_SHARING) }
    }

    override fun openComposer(streamId: Int, postId: Int) {
        StreamPostEditorActivity.IntentBuilder(context, streamId)
            .post(postId)
            .build()
            .startActivity(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when(requestCode) {
            REQUEST_SELECT_STREAM_FOR_SHARING -> {
                if (resultCode == RESULT_OK && data != null) {
                    data.extras?.also {
                        // If the extra is absent, getInt gives 0, which is then used as the stream
                        // id.
                        val streamId = it.getInt("ch.beekeeper.sdk.ui.activities.StreamSelectorActivity.streamId")
                        handleStreamSelectionForSharing(streamId)
                    }
                }
            }
            REQUEST_SELECT_CONVERSATION_FOR_SHARING -> {
                if (resultCode == RESULT_OK && data != null) {
                    data.extras?.also {
                        // A conversation id takes precedence over a profile. If neither key is
                        // present, nothing opens and the stashed payload stays set.
                        when {
                            it.containsKey("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.conversation_id") -> {
                                val conversationId = it.getInt("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.conversation_id")
                                ConversationActivity.IntentBuilder(context, conversationId)
                                    .also(::handleConversationSelectionForSharing)
                            }
                            it.containsKey("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.profile") -> {
                                val profile = it.getString("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.profile")!!
                                ConversationActivity.IntentBuilder(context, profile)
                                    .also(::handleConversationSelectionForSharing)
                            }
                            else ->
                                Unit
                        }
                    }
                }
            }
            REQUEST_SHOW_ANNOUNCEMENT -> {
                statusData.item?.let { status ->
                    val skippable = status.announcement?.isDismissible ?: true
                    if (resultCode == RESULT_OK) {
                        upgradeHandler.startUpgrade(status.update, skippable)
                    } else {
                        if (!skippable) {
                            ActivityStackUtil.closeApp(this)
                        }
                    }
                }
            }
        }

    }

    private fun handleStreamSelectionForSharing(streamId: Int) {
        // switchTab returns null before the view exists, so the stream id may not be set on the
        // fragment. The editor is opened either way.
        switchTab<StreamsFragment>(StreamsFragment::class.java.name)?.also { streamsFragment ->
            streamsFragment.currentStreamId = streamId
        }

        // Text and files are each added only when present. The stash is cleared before
        // startActivity, so a later share starts empty.
        var builder = StreamPostEditorActivity.IntentBuilder(context, streamId)
        if (sharedText != null) {
            builder = builder.text(sharedText!!)
        }
        if (sharedFileUris != null) {
            builder = builder.files(sharedFileUris!!)
        }
        builder
            .build()
            .also {
                sharedText = null
                sharedFileUris = null
                startActivity(it)
            }
    }


    /**
     * Receives a builder already pointed at a conversation id or profile and adds the pending text
     * or files to it the same way as for streams.
     */
    private fun handleConversationSelectionForSharing(conversation: ConversationActivity.IntentBuilder) {
        var builder = conversation
        if (sharedText != null) {
            builder = builder.text(sharedText!!)
        }
        if (sharedFileUris != null) {
            builder = builder.files(sharedFileUris!!)
        }
        builder
            .build()
            .also {
                sharedText = null
                sharedFileUris = null
                startActivity(it)
            }
    }

    override fun logout() {
        // The LogoutManager is tied to destroyer, and the result of logout(false) is passed to
        // handleBlocking with this activity.
        LogoutManager(this).ownedBy(destroyer).logout(false).handleBlocking(this)
    }

    override fun setLoginUrl(url: String) {
        authenticationManager.loginUrl = url
    }

    override fun openZendesk(ticketId: String?) {
        // Pending notifications of that category are removed first. The view is opened in a posted
        // block and only when a user is signed in: a ticket id shows that ticket, otherwise the
        // builder opens the general view.
        pushNotificationHandler.removeNotifications(PushNotificationCategory.ZENDESK)
        handler.post {
            authenticationManager.user?.also { user ->
                if (ticketId != null) {
                    ZendeskUtils.showTicket(context, user, ticketId)
                } else {
                    ZendeskBuilder()
                        .user(user)
                        .config(preferences.config)
                        .userId(preferences.userId)
                        .show(context)
                }
            }
        }
    }

    /**
     * Before the view is created this returns null and changes nothing. The cast is unchecked, so
     * a caller asking for a type that does not match tabId gets no error here. It updates the bar
     * and pager but not activeTabId.
     */
    override fun <T : BaseFragment?> switchTab(tabId: String): T? {
        return if(isViewCreated) {
            navigationBar.activeTab = tabId
            val position = navigationBar.getTabIndex(tabId)
            tabContentView.setCurrentItem(position)

            val fragment = adapter.getItem(position)
            @Suppress("UNCHECKED_CAST")
            fragment as T?
        } else {
            null
        }
    }

    override fun openProfileForAvatarChange(fileUri: Uri) {
        ProfileActivity.IntentBuilder(context)
            .avatar(fileUri)
            .build()
            .startActivity(this)
    }

}
