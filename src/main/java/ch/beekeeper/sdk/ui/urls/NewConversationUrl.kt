/*
 * Starts or opens a direct conversation with a user named in the path, optionally prefilled with
 * message text from the text query parameter. Both overloads launch the same conversation screen,
 * and the tabbed one selects the conversations tab first.
 */
package ch.beekeeper.sdk.ui.urls

import ch.beekeeper.sdk.ui.fragments.BaseFragment
import android.content.Context
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler

internal class NewConversationUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        /**
         * The captured user name may contain only letters, digits and underscores, so names with
         * other characters fall through to other routes.
         */
        const val PARAM_USERNAME = "username"
        private const val QUERY_PARAM_TEXT = "text"
        val PATH_EXPRESSIONS =
            setOf(
                "/conversation/new/<$PARAM_USERNAME:[a-zA-Z0-9_]+>",
                "/conversations/new/<$PARAM_USERNAME:[a-zA-Z0-9_]+>",
                "/message/new/<$PARAM_USERNAME:[a-zA-Z0-9_]+>",
                "/messages/new/<$PARAM_USERNAME:[a-zA-Z0-9_]+>"
            )
    }
    /**
     * Decoded capture from the path. It is an empty string if the router returned no value.
     */
    val username get() = result.getMatchedString(PARAM_USERNAME)
    /**
     * Null when the query has no text parameter. It is passed through as is.
     */
    val text get() = url.getQueryParameter(QUERY_PARAM_TEXT)

    /**
     * The tab is switched before the activity starts, so the conversation opens above the
     * conversations list.
     */
    override fun execute(context: Context, performer: IntentHandler.Performer) {
        val tabName = ConversationsFragment::class.java.name
        performer.switchTab<BaseFragment>(tabName)
        execute(context)
    }

    override fun execute(context: Context) {
        // The conversation screen is built from the user name instead of a conversation id. For
        // example, "/message/new/jdoe?text=hi" opens it for "jdoe" with "hi" as text.
        ConversationActivity.IntentBuilder(context, username)
            .text(text)
            .build()
            .startActivity(context)
    }
}
