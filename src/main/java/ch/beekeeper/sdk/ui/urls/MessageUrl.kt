/*
 * Opens a single message inside a conversation. The message id is captured from the path, and the
 * conversation id and text come from the superclass. The tabbed overload first selects the
 * conversations tab and then runs the same launch as the context-only overload, so both paths open
 * the same conversation screen.
 */
package ch.beekeeper.sdk.ui.urls

import ch.beekeeper.sdk.ui.fragments.BaseFragment
import android.content.Context
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler

internal class MessageUrl(result: MatchResult) : ConversationUrl(result) {

    companion object {
        /**
         * Name of the captured path variable. Every pattern captures it only as digits, alongside
         * a numeric post_id.
         */
        const val PARAM_MESSAGE_ID = "message_id"
        val PATH_EXPRESSIONS =
            setOf(
                "/conversations/<post_id:[0-9]+>/messages/<$PARAM_MESSAGE_ID:[0-9]+>",
                "/conversation/<post_id:[0-9]+>/messages/<$PARAM_MESSAGE_ID:[0-9]+>",
                "/conversations/<post_id:[0-9]+>/message/<$PARAM_MESSAGE_ID:[0-9]+>",
                "/conversation/<post_id:[0-9]+>/message/<$PARAM_MESSAGE_ID:[0-9]+>"
            )
    }

    /**
     * Read from the router variables, falling back to 0 when absent. For
     * "/conversation/12/messages/345", this gives 345.
     */
    val messageId get() = result.getMatchedInt(PARAM_MESSAGE_ID)

    /**
     * Overrides the parent so that it always switches to the conversations tab and then opens the
     * message. It never goes through the parent's archive or create branches.
     */
    override fun execute(context: Context, performer: IntentHandler.Performer) {
        val tabName = ConversationsFragment::class.java.name
        performer.switchTab<BaseFragment>(tabName)
        execute(context)
    }

    override fun execute(context: Context) {
        // The conversation screen is keyed by the conversation id, and the message id is passed
        // along with any text.
        ConversationActivity.IntentBuilder(context, conversationId)
            .text(text)
            .messageId(messageId)
            .build()
            .startActivity(context)
    }
}
