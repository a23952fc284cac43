/*
 * Lists inbox conversations, excluding surveys, so the user can pick one as a share target. Unread
 * badges are hidden. Tapping a row returns that conversation's id to the calling activity with
 * RESULT_OK and then finishes.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Conversation

class ConversationsShareFragment : BaseConversationsFragment() {

    override fun setupAdapter() {
        adapter.setShowUnreadBadges(false)
    }

    override fun setupClickListeners() {
        adapter.setOnClickListener { conversation ->
            selectConversationAndClose(conversation.id)
        }
    }

    private fun selectConversationAndClose(conversationId: Int) {
        val intent = Intent().apply {
            // The receiver must read the id under this exact key.
            putExtra("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.conversation_id", conversationId)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun createItems(): ListData<Conversation> {
        // Supplies the list data that the base class shows.
        return conversationController.conversationsInInboxWithoutSurveys
    }

    class Builder : FragmentBuilder<ConversationsShareFragment> {
        override fun build(): ConversationsShareFragment {
            return ConversationsShareFragment()
        }
    }
}
