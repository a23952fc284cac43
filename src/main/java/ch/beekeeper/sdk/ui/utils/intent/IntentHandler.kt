/*
 * Routes an incoming intent to a Performer callback depending on whether the user is logged in.
 * Logged in, it checks composer, share, avatar, login-link and search intents in that order, and
 * otherwise treats any data URI as a link. Logged out, only login links are acted on. Every call
 * ends by dismissing the push notification named in the intent, whichever branch ran. Sharing
 * splits by target, post or conversation, and by payload, plain text or one or more stream URIs.
 */
package ch.beekeeper.sdk.ui.utils.intent

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import ch.beekeeper.sdk.ui.fragments.BaseFragment
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver
import ch.beekeeper.sdk.ui.utils.IntentUtils
import ch.beekeeper.sdk.ui.utils.LinkHandler

class IntentHandler(private val context: Context, private val performer: Performer) {

    fun handleIntent(intent: Intent, loggedIn: Boolean) {
        if (loggedIn) {
            if (IntentUtils.isComposerIntent(intent)) {
                handleComposerIntent(intent)
            } else if (IntentUtils.isShareIntent(intent)) {
                handleShareIntent(intent)
            } else if (IntentUtils.isChangeAvatarIntent(intent)) {
                handleChangeAvatarIntent(intent)
            } else if (IntentUtils.isLoginLinkIntent(intent)) {
                // The user is already logged in, ignore this intent
            } else if (IntentUtils.isSearchIntent(intent)) {
                handleSearchIntent(intent)
            } else if (intent.data != null) {
                LinkHandler.handle(context, intent.data!!, performer)
            }
        } else {
            if (IntentUtils.isLoginLinkIntent(intent)) {
                handleLoginLinkIntent(intent)
            }
        }
        dismissNotificationIfNeeded(intent)
    }

    private fun handleComposerIntent(intent: Intent) {
        val streamId = intent.getIntExtra("ch.beekeeper.app.stream_id", 0)
        // A missing or zero stream id opens no composer; the post id is passed as 0 when absent.
        if (streamId != 0) {
            val postId = intent.getIntExtra("ch.beekeeper.app.post_id", 0)
            performer.openComposer(streamId, postId)
        }
    }

    private fun handleShareIntent(intent: Intent) {
        if (IntentUtils.isShareToPostIntent(intent)) {
            handleShareIntent(intent, ShareType.POST)
        } else if (IntentUtils.isShareToConversationIntent(intent)) {
            handleShareIntent(intent, ShareType.CONVERSATION)
        }
    }

    private fun handleShareIntent(intent: Intent, shareType: ShareType) {
        // A text share needs both the text/plain type and an EXTRA_TEXT extra; a null text value
        // ends handling without a callback.
        if (intent.type == "text/plain" && intent.hasExtra(Intent.EXTRA_TEXT)) {
            val text = intent.getStringExtra(Intent.EXTRA_TEXT) ?: return
            when (shareType) {
                ShareType.POST ->
                    performer.selectStreamAndCreatePostWith(text)
                ShareType.CONVERSATION ->
                    performer.selectConversationAndSend(text)
                else -> {
                }
            }
        } else {
            val file: ArrayList<Uri>
            // ACTION_SEND carries a single stream URI and any other action is read as a URI list;
            // missing extras end handling without a callback.
            if (intent.action == Intent.ACTION_SEND) {
                val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM) ?: return
                file = arrayListOf(uri)
            } else {
                file = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM) ?: return
            }
            when (shareType) {
                ShareType.POST -> performer.selectStreamAndCreatePostWith(
                    file
                )
                ShareType.CONVERSATION -> performer.selectConversationAndSend(file)
                else -> {
                }
            }
        }
    }

    private fun handleChangeAvatarIntent(intent: Intent) {
        // Requires the intent to carry a data URI; the !! throws if it is null.
        val data = intent.data!!
        performer.openProfileForAvatarChange(data)
    }

    private fun handleSearchIntent(intent: Intent) {
        // Builds a relative URI such as search?query=foo, with an empty query when the intent has
        // none.
        val uri = Uri.Builder().path("search")
            .appendQueryParameter("query", intent.getStringExtra(SearchManager.QUERY) ?: "").build()
        LinkHandler.handle(context, uri)
    }

    private fun handleLoginLinkIntent(intent: Intent) {
        val loginUrl = intent.data!!.toString()
        performer.setLoginUrl(loginUrl)
    }

    private fun dismissNotificationIfNeeded(intent: Intent) {
        val notificationId = intent.getIntExtra(
            "ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver.notificationId",
            0
        )
        // Zero means there is no notification to dismiss; any other id is broadcast to
        // PushNotificationDismissReceiver.
        if (notificationId != 0) {
            context.sendBroadcast(
                PushNotificationDismissReceiver.getDismissIntent(context, notificationId)
            )
        }
    }

    /**
     * Callbacks the hosting screen implements; IntentHandler calls some of them directly and
     * passes the performer to LinkHandler for data links.
     */
    interface Performer {

        fun openComposer(streamId: Int, postId: Int)

        fun <T : BaseFragment?> switchTab(tabId: String): T?

        fun selectStreamAndCreatePostWith(text: String)

        fun selectStreamAndCreatePostWith(fileUris: List<Uri>)

        fun selectConversationAndSend(text: String)

        fun selectConversationAndSend(fileUris: List<Uri>)

        fun setLoginUrl(url: String)

        fun openProfileForAvatarChange(fileUri: Uri)

        fun openZendesk(ticketId: String?)
    }

    private enum class ShareType {
        POST,
        CONVERSATION
    }

}
