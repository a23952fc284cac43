/*
 * Opens an info screen for a single message. IntentBuilder stores the conversation id, the message
 * id and an optional group flag as extras, and buildFragment reads them back to construct the
 * fragment. onCreate logs an analytics view event only when the instance is not recreated. The
 * slide-in entry and slide-out exit animations both use the right edge.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.MessageInfoFragment

internal class MessageInfoActivity : BaseFragmentActivity<MessageInfoFragment>() {

    class IntentBuilder(context: Context, conversationId: Int, messageId: Int) {

        private val intent: Intent

        init {
            intent = Intent(context, MessageInfoActivity::class.java)
            intent.putExtra(EXTRA_CONVERSATION_ID, conversationId)
            intent.putExtra(EXTRA_MESSAGE_ID, messageId)
        }

        /**
         * Optional step that returns the builder for chaining; if it is never called, getBoolean
         * in buildFragment falls back to false.
         */
        fun isGroupConversation(isGroupConversation: Boolean): IntentBuilder {
            intent.putExtra(EXTRA_IS_GROUP_CONVERSATION, isGroupConversation)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Skipping recreated instances keeps one screen visit from being counted more than once.
        if (!isRecreated) {
            analytics.trackMessageInfoViewed()
        }
    }

    override fun buildFragment(extras: Bundle): MessageInfoFragment {
        // getInt returns 0 for a missing key, so an intent not built through IntentBuilder
        // produces ids of 0 and no error.
        val conversationId = extras.getInt(EXTRA_CONVERSATION_ID)
        val messageId = extras.getInt(EXTRA_MESSAGE_ID)
        val isGroupConversation = extras.getBoolean(EXTRA_IS_GROUP_CONVERSATION)
        return MessageInfoFragment.Builder(conversationId, messageId, isGroupConversation).build()
    }

    override val transitionOut = R.anim.slide_out_right

    companion object {
        private const val EXTRA_CONVERSATION_ID = "ch.beekeeper.sdk.ui.activities.MessageInfoActivity.conversation_id"
        private const val EXTRA_MESSAGE_ID = "ch.beekeeper.sdk.ui.activities.MessageInfoActivity.message_id"
        private const val EXTRA_IS_GROUP_CONVERSATION = "ch.beekeeper.sdk.ui.activities.MessageInfoActivity.is_group_conversation"

        /**
         * Pairs with transitionOut so the screen enters and leaves from the same side.
         */
        val transitionIn = R.anim.slide_in_right
    }
}
