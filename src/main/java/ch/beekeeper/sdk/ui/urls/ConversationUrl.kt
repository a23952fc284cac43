/*
 * Opens a conversation by numeric ID, with optional prefilled text taken from the "text" query
 * parameter. With a Performer, it first switches to the conversations tab and then runs the plain
 * execute.
 */
package ch.beekeeper.sdk.ui.urls

import ch.beekeeper.sdk.ui.fragments.BaseFragment
import android.content.Context

import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler

open class ConversationUrl(result: MatchResult) : MatchedInternalUrl(result) {

    /**
     * For "/messages/7" this is 7.
     */
    val conversationId: Int
        get() = result.getMatchedInt(PARAM_CONVERSATION_ID)

    /**
     * Null when the link has no "text" query parameter.
     */
    val text: String?
        get() = url.getQueryParameter(QUERY_PARAM_TEXT)

    override fun execute(context: Context, performer: IntentHandler.Performer) {
        val conversationsTab = ConversationsFragment::class.java.name
        performer.switchTab<BaseFragment>(conversationsTab)
        execute(context)
    }

    override fun execute(context: Context) {
        val intent = ConversationActivity
                .IntentBuilder(context, conversationId)
                .text(text)
                .build();
        intent.startActivity(context)
    }

    companion object {

        /**
         * The value "post_id" has to match the placeholder name used in PATH_EXPRESSIONS, or the
         * lookup finds nothing.
         */
        const val PARAM_CONVERSATION_ID = "post_id"

        private const val QUERY_PARAM_TEXT = "text"

        val PATH_EXPRESSIONS = setOf(
                "/conversations/<post_id:[0-9]+>",
                "/conversation/<post_id:[0-9]+>",
                "/messages/<post_id:[0-9]+>",
                "/message/<post_id:[0-9]+>")
    }
}
