/*
 * Maps the conversation-list family of internal links to one of three actions: opening the archive
 * screen, starting a new conversation, or showing the conversations tab. A link counts as an
 * archive link when its folder query parameter is the archive value, and as a create link when its
 * second path segment is a new marker. The tabbed overload switches tabs before it optionally
 * starts creation. The context-only overload restarts the app with the URL when there is nothing
 * to open directly.
 */
package ch.beekeeper.sdk.ui.urls

import ch.beekeeper.sdk.ui.fragments.BaseFragment
import android.content.Context
import ch.beekeeper.sdk.ui.activities.ConversationCreateActivity
import ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler
import org.apache.commons.lang3.BooleanUtils

/**
 * Declared open so that subclasses can reuse the archive, creation and tab logic.
 */
internal open class ConversationsUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        private const val PATH_PARAM_NEW = "new"
        private const val PATH_PARAM_NEW_GROUP = "newGroup"
        private const val QUERY_PARAM_GROUP = "group"
        private const val QUERY_PARAM_FOLDER = "folder"
        private const val FOLDER_ARCHIVE = "archive"
        /**
         * Route patterns that this class is matched against. Every pattern is a literal path with
         * no captured variables.
         */
        val PATH_EXPRESSIONS =
            setOf(
                "/conversations",
                "/conversations/~$PATH_PARAM_NEW",
                "/conversation/$PATH_PARAM_NEW",
                "/conversation/$PATH_PARAM_NEW_GROUP",
                "/message/$PATH_PARAM_NEW",
                "/message/$PATH_PARAM_NEW_GROUP",
                "/conversation",
                "/messages",
                "/message"
            )
    }

    private val folder get() = url.getQueryParameter(QUERY_PARAM_FOLDER)
    /**
     * Matches only when the folder value is exactly "archive". A missing parameter gives null, so
     * the result is false.
     */
    val isArchive: Boolean get() = folder == FOLDER_ARCHIVE

    /**
     * Checks only the second path segment. For example, "/conversations/~new" has the segments
     * ["conversations", "~new"] and gives true. Plain "/conversations" has no second segment, so
     * getOrNull returns null and the result is false.
     */
    val shouldCreateConversation: Boolean
        get() =
            url.pathSegments.getOrNull(1).let { pathParam ->
                pathParam == "~$PATH_PARAM_NEW" || pathParam == PATH_PARAM_NEW || pathParam == PATH_PARAM_NEW_GROUP
            }

    /**
     * A create link is a group creation if either the group query parameter is truthy or the path
     * uses newGroup. BooleanUtils accepts values such as "true", "yes" or "on" without regard to
     * case, and a null parameter counts as false. For example, "/message/new?group=yes" gives
     * true.
     */
    fun isGroupCreation() = BooleanUtils.toBoolean(url.getQueryParameter(QUERY_PARAM_GROUP)) || url.pathSegments.getOrNull(1) == PATH_PARAM_NEW_GROUP

    /**
     * The archive check comes first, so an archive link never switches the tab. Otherwise the
     * conversations tab is selected first, so that the create screen opens on top of it.
     */
    override fun execute(context: Context, performer: IntentHandler.Performer) {
        if (isArchive) {
            openArchive(context)
        } else {
            val tabName = ConversationsFragment::class.java.name
            performer.switchTab<BaseFragment>(tabName)
            if (shouldCreateConversation) {
                startCreatingNewConversation(context)
            }
        }
    }

    /**
     * Without a tab performer, the archive takes priority over creation. A plain conversations
     * link cannot switch tabs here, so it restarts the app with the URL.
     */
    override fun execute(context: Context) =
        when {
            isArchive -> openArchive(context)
            shouldCreateConversation -> startCreatingNewConversation(context)
            else -> ActivityStackUtil.restartAppWithUrl(context, url)
        }

    private fun openArchive(context: Context) {
        ConversationsArchiveActivity.IntentBuilder(context)
            .build()
            .startActivity(context)
    }

    private fun startCreatingNewConversation(context: Context) {
        ConversationCreateActivity.IntentBuilder(context)
            .group(isGroupCreation())
            .build()
            .startActivity(context)
    }
}
