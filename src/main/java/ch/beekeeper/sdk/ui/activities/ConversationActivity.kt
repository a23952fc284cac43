/*
 * Opens one chat conversation, chosen either by numeric id or by a profile name, and hosts it in a
 * ConversationFragment. onCreate reads the intent extras and resolves the conversation through
 * ConversationController. It loads the conversation when the cached copy has no item, or looks up
 * the id for a username, and then adds or reuses the fragment. Real-time messages for the shown
 * conversation go to the fragment, a reconnect resets its content, and the loading indicator
 * toggles the progress display. IntentBuilder writes the same extras that onCreate reads.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.services.realtime.Channel
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.ConversationController
import ch.beekeeper.sdk.ui.fragments.ConversationFragment
import ch.beekeeper.sdk.ui.utils.ErrorHandler
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

class ConversationActivity : BaseActivity() {

    companion object {
        private const val EXTRA_CONVERSATION_ID = "ch.beekeeper.sdk.ui.activities.ConversationActivity.conversationId"
        private const val EXTRA_MESSAGE_ID = "ch.beekeeper.sdk.ui.activities.ConversationActivity.messageId"
        private const val EXTRA_TEXT = "ch.beekeeper.sdk.ui.activities.ConversationActivity.text"
        private const val EXTRA_PROFILE = "ch.beekeeper.sdk.ui.activities.ConversationActivity.profile"
        private const val EXTRA_FILE_URIS = "ch.beekeeper.sdk.ui.activities.ConversationActivity.fileUris"

        val transitionIn = R.anim.slide_in_right
    }

    private val conversationController by lazy {
        destroyer.own(ConversationController(context))
    }

    private val loadingIndicator = LoadingIndicator()

    override val transitionOut = R.anim.slide_out_right

    private var fragment: ConversationFragment? = null

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when {
            !isAuthenticated -> finish()
            else -> {
                setContentView(R.layout.fragment_activity)

                setupViews()

                // getInt yields 0 for a missing extra, so 0 is treated as no id; an intent built
                // with messageId(null) stores 0 and yields null here.
                val conversationId = extras.getInt(EXTRA_CONVERSATION_ID).takeIf { it != 0 }
                val profile = extras.getString(EXTRA_PROFILE)
                val messageId = extras.getInt(EXTRA_MESSAGE_ID).takeIf { it != 0 }
                when {
                    // An id wins over a profile; with neither, the activity finishes and returns
                    // before any real-time subscription is attached.
                    conversationId != null -> loadConversationWithId(conversationId, messageId)
                    profile != null -> loadConversationWithUsername(profile)
                    else -> {
                        finish()
                        return
                    }
                }

                val realTimeConnection = realTimeUpdateServiceConnection

                // A message is forwarded only when it belongs to the fragment's conversation and
                // the fragment's view exists; while loading is still pending the fragment is null
                // and nothing is forwarded.
                restarter.own(RestarterUtil.attach(realTimeConnection.realTimeItems) {
                    when (it) {
                        is Message -> {
                            val conversationId = it.conversationId
                            if (conversationId == fragment?.conversationId && fragment?.isViewCreated == true) {
                                fragment?.onNewMessageReceived(it)
                            }
                        }
                    }
                })

                restarter.own(RestarterUtil.attach(realTimeConnection.realTimeStatuses) {
                    // On a RECONNECTED status the fragment content is reset, again only once its
                    // view is created.
                    if (it == Channel.STATUS.RECONNECTED) {
                        if (fragment?.isViewCreated == true) {
                            fragment?.resetContent()
                        }
                    }
                })

                restarter.own(RestarterUtil.attach(loadingIndicator.onChanged) {  isLoading ->
                    if (isLoading) showLoading() else hideLoading()
                })
            }
        }
    }

    //endregion

    //region View

    private fun setupViews() {
        setupToolbarClickListener()
        setTitle("")
        baseView?.setBackgroundColor(Color.WHITE)
    }

    private fun setupToolbarClickListener() {
        ViewUtils.setOnClickListener(toolbarTitle!!, {
            fragment?.onTitleClicked()
        }, true)
    }

    //endregion

    //region Data

    private fun initializeConversation(conversationId: Int, messageId: Int? = null) {
        // The cached entry for this id is invalidated every time before the fragment is set up,
        // including right after a successful update.
        conversationController.invalidateConversationInCache(conversationId)
        setupFragment(conversationId, messageId)
    }

    private fun setupFragment(conversationId: Int, messageId: Int?) {
        // After the activity is recreated, the retained fragment is already in the container and
        // is reused as is, ignoring the ids passed in.
        val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (currentFragment != null) {
            fragment = currentFragment as ConversationFragment
        } else {
            fragment = buildFragment(conversationId, messageId).also {
                // retainInstance keeps this fragment instance across configuration changes, which
                // the reuse branch above relies on.
                it.retainInstance = true
            }
            // commitAllowingStateLoss lets the add go through even when it runs from an
            // asynchronous callback after state has been saved.
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.fragment_container, fragment!!)
                    .commitAllowingStateLoss()
        }
    }

    private fun buildFragment(conversationId: Int, messageId: Int?): ConversationFragment {
        return ConversationFragment.Builder(conversationId, messageId).apply {
            // Text and files are passed on only when their extras exist; IntentBuilder.build
            // always writes the file list, possibly empty.
            if (extras.containsKey(EXTRA_TEXT)) text(extras.getString(EXTRA_TEXT))
            if (extras.containsKey(EXTRA_FILE_URIS)) files(extras.getParcelableArrayList(EXTRA_FILE_URIS)!!)
        }.build()
    }

    //endregion

    //region Data loading

    private fun loadConversationWithId(conversationId: Int, messageId: Int? = null) {
        // The messages come with the conversation only when no specific message is requested.
        val conversationData = conversationController.getConversation(conversationId, withMessages = messageId == null)
        // A cache miss triggers an update. Messages are fetched with the conversation only when no
        // messageId is given.
        if (!conversationData.hasItem()) {
            val promise = conversationController.update(conversationData)
                    .done {
                        initializeConversation(conversationId, messageId)
                    }.fail { exception ->
                        val retryFunction = {
                            loadConversationWithId(conversationId, messageId)
                        }
                        // Not-found errors get no retry option, so the only way out is cancel,
                        // which finishes the activity.
                        showErrorDialog(exception, if (exception.isNotFoundError) null else retryFunction)
                    }
            // attachTo ties this promise to loadingIndicator, whose onChanged drives showLoading
            // and hideLoading through the subscription in onCreate.
            promise.attachTo(loadingIndicator)
        } else {
            initializeConversation(conversationId, messageId)
        }
    }

    fun loadConversationWithUsername(userName: String) {
        val promise = conversationController.getConversationIdForUsername(userName)
                .done {
                    // The resolved id is passed without a messageId, so the conversation opens
                    // with no target message.
                    initializeConversation(it)
                }.fail { exception ->
                    val retryFunction = {
                        loadConversationWithUsername(userName)
                    }
                    showErrorDialog(exception, if (exception.isNotFoundError) null else retryFunction)
                }
        promise.attachTo(loadingIndicator)
    }

    /**
     * A null retryFunction leaves the dialog with cancel only, and cancelling always finishes the
     * activity.
     */
    fun showErrorDialog(e: Exception, retryFunction: (() -> Unit)?) {
        errorHandler.handle(
                ErrorHandler.Builder(e).dialog().message(R.string.error_failed_to_load_conversation).retry(retryFunction).cancel {
                    finish()
                })
    }

    //endregion

    //region Transition

    //endregion

    //region IntentBuilder

    class IntentBuilder {

        private val intent: Intent
        /**
         * The collected uris are written to the intent only in build(), so files() may be called
         * any number of times before it.
         */
        private val uris = ArrayList<Uri>()

        constructor(context: Context, conversationId: Int) {
            intent = Intent(context, ConversationActivity::class.java).apply {
                putExtra(EXTRA_CONVERSATION_ID, conversationId)
            }
        }

        constructor(context: Context, profile: String) {
            intent = Intent(context, ConversationActivity::class.java).apply {
                putExtra(EXTRA_PROFILE, profile)
            }
        }

        fun text(text: String?) = apply {
            intent.putExtra(EXTRA_TEXT, text)
        }

        fun files(uris: List<Uri>) = apply {
            this.uris.addAll(uris)
        }

        fun messageId(messageId: Int?) = apply {
            // A null messageId is stored as 0, which onCreate reads back as no message.
            intent.putExtra(EXTRA_MESSAGE_ID, messageId ?: 0)
        }

        fun build(): Intent {
            intent.putParcelableArrayListExtra(EXTRA_FILE_URIS, uris)
            return intent
        }
    }

    //endregion
}
