/*
 * Reuses the conversation list for archived conversations. It changes the layout, sets the archive
 * title, and fills the list from conversationController.conversationsInArchive.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.Menu
import android.view.View

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.ui.R

class ConversationsArchiveFragment : ConversationsFragment() {

    class Builder : FragmentBuilder<ConversationsArchiveFragment> {

        override fun build() = ConversationsArchiveFragment()

    }

    override val layoutResource = R.layout.conversation_archive_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setTitle(R.string.title_archive)
    }

    override fun onBulkActionToolbarEnabled(menu: Menu?) {
        // In bulk mode the pair is swapped so only unarchive is offered; a null menu leaves both
        // items unchanged.
        menu?.findItem(R.id.menubtn_archive)?.isVisible = false
        menu?.findItem(R.id.menubtn_unarchive)?.isVisible = true
    }

    override fun createItems(): ListData<Conversation> = conversationController.conversationsInArchive

}
