package ch.beekeeper.sdk.ui.fragments

import android.view.Menu
import android.view.MenuItem

import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.utils.BulkActionToolbar
import ch.beekeeper.sdk.ui.utils.LinkHandler

/**
 * Conversation list with bulk actions. A tap opens the conversation; a long press starts the bulk
 * action mode with that conversation selected, after which taps select and deselect. Subclasses
 * pick which of archive and unarchive the bulk menu offers.
 */
open class ConversationsFragment : BaseConversationsFragment(), BulkActionToolbar.Callback {

    /**
     * Reuses the conversation screen's menu for its archive and unarchive items; the other items
     * of that menu are hidden in onDrawMenu.
     */
    protected val bulkActionToolbar = BulkActionToolbar(R.menu.conversation_fragment, this)

    override fun setupClickListeners() {
        adapter.setOnClickListener { conversation ->
            if (bulkActionToolbar.isEnabled) {
                toggleSelection(conversation)
            } else {
                LinkHandler.handle(context!!, "/conversations/${conversation.id}")
            }
        }

        adapter.setOnLongClickListener { conversation ->
            if (bulkActionToolbar.isEnabled) {
                toggleSelection(conversation)
            } else {
                adapter.setConversationSelected(conversation.id, true)
                enableBulkActionToolbar()
            }
        }
    }

    private fun enableBulkActionToolbar() {
        val activity = activity as? BaseActivity ?: return
        bulkActionToolbar.enable(activity, colors)
        updateBulkActionTitle()
    }

    private fun toggleSelection(conversation: Conversation) {
        val selected = !adapter.isConversationSelected(conversation.id)
        adapter.setConversationSelected(conversation.id, selected)

        // Deselecting the last conversation ends the bulk action mode.
        if (adapter.selectedConversationIds.isEmpty()) {
            bulkActionToolbar.disable()
        } else {
            updateBulkActionTitle()
        }
    }

    private fun updateBulkActionTitle() {
        bulkActionToolbar.setTitle(adapter.selectedConversationIds.size.toString())
    }

    private fun archiveSelectedConversations(archive: Boolean) {
        handleActionPromise(conversationController.archiveAll(adapter.selectedConversationIds, archive))
        // The mode ends at once; the rows leave the list when the stored folders change.
        bulkActionToolbar.disable()
    }

    private fun markSelectedConversations(unread: Boolean) {
        handleActionPromise(conversationController.markAllAsReadOrUnread(adapter.selectedConversationIds, unread))
        bulkActionToolbar.disable()
    }

    /**
     * Called whenever the bulk action menu is drawn. A null menu changes nothing.
     */
    protected open fun onBulkActionToolbarEnabled(menu: Menu?) {
    }

    /**
     * Called when the bulk action mode ends, whether through an action or the user closing it.
     */
    protected open fun onBulkActionToolbarDisabled() {
    }

    override fun onDrawMenu(menu: Menu?) {
        menu?.findItem(R.id.menubtn_details)?.isVisible = false
        menu?.findItem(R.id.menubtn_call)?.isVisible = false
        val canMark = preferences.featureFlags.canMarkChatsAsReadOrUnread()
        menu?.findItem(R.id.menubtn_mark_read)?.isVisible = canMark
        menu?.findItem(R.id.menubtn_mark_unread)?.isVisible = canMark
        onBulkActionToolbarEnabled(menu)
    }

    override fun onActionItemClicked(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menubtn_archive -> {
                archiveSelectedConversations(true)
                true
            }
            R.id.menubtn_unarchive -> {
                archiveSelectedConversations(false)
                true
            }
            R.id.menubtn_mark_read -> {
                markSelectedConversations(false)
                true
            }
            R.id.menubtn_mark_unread -> {
                markSelectedConversations(true)
                true
            }
            else -> false
        }
    }

    override fun onDisable() {
        adapter.clearSelection()
        onBulkActionToolbarDisabled()
    }

    override fun onDestroyView() {
        // The action mode belongs to the activity, so it is closed with the list it acts on.
        bulkActionToolbar.disable()
        super.onDestroyView()
    }
}
