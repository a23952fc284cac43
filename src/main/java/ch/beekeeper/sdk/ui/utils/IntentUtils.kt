/*
 * Classifies incoming intents and builds the composer intent for HomeActivity. Each check inspects
 * the action, MIME type, target component or data URI. The share checks depend on the component
 * checks. The remaining helpers ask the package manager which activities resolve an intent.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.ui.activities.HomeActivity

object IntentUtils {
    private const val ACTION_COMPOSER = "ch.beekeeper.action.composer"
    private const val SHARE_TO_POST_COMPONENT = "ch.beekeeper.app.MainActivity.CreatePost"
    private const val SHARE_TO_CONVERSATION_COMPONENT =
        "ch.beekeeper.app.MainActivity.SendToConversation"

    private const val PATH_RESET_PASSWORD = "reset-password"
    private const val PATH_LOGIN = "login"

    const val EXTRA_STREAM_ID = "ch.beekeeper.app.stream_id"
    const val EXTRA_POST_ID = "ch.beekeeper.app.post_id"

    fun isComposerIntent(intent: Intent): Boolean {
        return intent.action == ACTION_COMPOSER
    }

    /**
     * An intent without a MIME type is never a share, even one aimed at the conversation
     * component.
     */
    fun isShareIntent(intent: Intent): Boolean {
        val type = intent.type ?: return false
        val action = intent.action

        // The conversation target accepts any MIME type, so only the action is checked.
        if (isShareToConversationIntent(intent)) {
            return action == Intent.ACTION_SEND || action == Intent.ACTION_SEND_MULTIPLE
        }

        return when (action) {
            Intent.ACTION_SEND -> {
                type.startsWith("image/") || type.startsWith("video/") || type == "text/plain"
            }
            // Example: text/plain sent with SEND_MULTIPLE is rejected here but would pass through
            // the conversation component above.
            Intent.ACTION_SEND_MULTIPLE -> {
                type.startsWith("image/") || type.startsWith("video/")
            }
            else -> false
        }
    }

    fun isChangeAvatarIntent(intent: Intent): Boolean {
        val type = intent.type ?: return false
        val action = intent.action ?: return false
        return action == Intent.ACTION_ATTACH_DATA && type.startsWith("image/") && intent.data != null
    }

    fun isShareToPostIntent(intent: Intent): Boolean {
        return intent.component?.className == SHARE_TO_POST_COMPONENT
    }

    fun isShareToConversationIntent(intent: Intent): Boolean {
        return intent.component?.className == SHARE_TO_CONVERSATION_COMPONENT
    }

    fun isLoginLinkIntent(intent: Intent): Boolean {
        val uri = intent.data ?: return false
        if (!BeekeeperUrls.isBeekeeperUri(uri)) {
            return false
        }
        if (BeekeeperUrls.isQuickLoginUri(uri)) {
            return true
        }
        // Only a single path segment can match: "/login" passes, "/foo/login" does not.
        val path = if (uri.pathSegments.size == 1) {
            uri.pathSegments[0]
        } else {
            ""
        }
        return path == PATH_RESET_PASSWORD || path == PATH_LOGIN
    }

    fun isSearchIntent(intent: Intent): Boolean {
        return intent.action == "com.google.android.gms.actions.SEARCH_ACTION"
    }

    fun createComposerIntent(context: Context, streamId: Int, postId: Int): Intent {
        return Intent(context, HomeActivity::class.java)
            .apply {
                action = ACTION_COMPOSER
                putExtra(EXTRA_STREAM_ID, streamId)
                putExtra(EXTRA_POST_ID, postId)
                // CLEAR_TOP reuses an existing HomeActivity instance by clearing the activities
                // stacked above it.
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            }
    }

    /**
     * Returns whether at least one activity can handle the given intent.
     */
    fun canIntentBeHandled(context: Context, intent: Intent): Boolean {
        val packageManager = context.packageManager
        return packageManager.queryIntentActivities(intent, 0).isNotEmpty()
    }

    /**
     * Grants read and write access on the URI to every package that has an activity resolving the
     * intent, so whichever app the user picks can open it.
     */
    fun grantPermissionForUri(context: Context, uri: Uri, intent: Intent) {
        val resInfoList = context.packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resInfoList) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
    }
}
