/*
 * Builds a message info screen from three values that Builder puts in the fragment's arguments and
 * lazy properties read back. onCreate fills the read and unread adapters from the controller and
 * registers a loader that asks the server for fresh receipts on each start. onViewCreated wires
 * both lists, sets the unread part's visibility from the group flag and binds the locally stored
 * message to the bubble. The controller, adapters, loader and listeners are handed to destroyer,
 * restarter and viewRestarter instead of being kept in fields of their own.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.MessageInfoAdapter
import ch.beekeeper.sdk.ui.controllers.MessageInfoController
import ch.beekeeper.sdk.ui.customviews.SentMessageBubbleView
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import kotterknife.bindView

/**
 * Shows one of the user's own messages with who has read it and, in group conversations, who has
 * not read it yet. In a one-to-one conversation the only other member is either in the read list
 * or not, so the unread list is left out.
 */
internal class MessageInfoFragment : BaseFragment() {

    /**
     * Lazy, so the arguments are read on first use, after Builder has set them.
     */
    private val conversationId: Int by lazy { args.getInt(ARG_CONVERSATION_ID) }
    private val messageId: Int by lazy { args.getInt(ARG_MESSAGE_ID) }
    private val isGroupConversation: Boolean by lazy { args.getBoolean(ARG_IS_GROUP_CONVERSATION) }

    private val messageBubble: SentMessageBubbleView by bindView(R.id.message_info_bubble)
    private val readList: RecyclerView by bindView(R.id.message_info_read_list)
    private val unreadDivider: View by bindView(R.id.message_info_unread_divider)
    private val unreadList: RecyclerView by bindView(R.id.message_info_unread_list)
    private val progressBar: ThemedSmoothProgressBar by bindView(R.id.progress_bar)

    /**
     * First used in onCreate, when the fragment is attached; reading it earlier would make
     * context!! throw.
     */
    private val messageInfoController by lazy {
        destroyer.own(MessageInfoController(context!!, conversationId, messageId))
    }
    /**
     * The same data object is read by updateMessage and watched in onViewCreated.
     */
    private val messageData by lazy { messageInfoController.message }

    private val readAdapter by lazy { MessageInfoAdapter(context!!, glide) }
    private val unreadAdapter by lazy { MessageInfoAdapter(context!!, glide) }

    override val layoutResource = R.layout.message_info_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Both adapters start with the receipts the controller already has, before the loader's
        // first request finishes.
        readAdapter.setItems(messageInfoController.getMessageReceiptsRead())
        restarter.own(readAdapter)
        unreadAdapter.setItems(messageInfoController.getMessageReceiptsUnread())
        restarter.own(unreadAdapter)

        setupDataLoading()
    }

    /**
     * Each call reports failure only when retryCount is 0, so retries after a failed first attempt
     * show no more errors.
     */
    private fun setupDataLoading() {
        // Receipts change all the time, so they are fetched on every start instead of asking
        // shouldUpdate first.
        restarter.own(DataLoader(context!!) { retryCount ->
            messageInfoController.updateReceipts()
                .fail { error ->
                    // Only the first attempt reports a failure
                    if (retryCount == 0) {
                        errorHandler.handle(error, R.string.error_failed_to_load)
                    }
                }
                .attachTo(loadingIndicator)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        messageBubble.glide = glide

        // Each list gets its own layout manager instance, since a RecyclerView does not share one
        // with another.
        readList.layoutManager = NPALinearLayoutManager(context!!)
        readList.adapter = readAdapter
        // The lists sit in one scroll view, which does the scrolling for both.
        readList.isNestedScrollingEnabled = false

        unreadList.layoutManager = NPALinearLayoutManager(context!!)
        unreadList.adapter = unreadAdapter
        unreadList.isNestedScrollingEnabled = false
        // The list and its divider are shown or hidden together, both from the same group flag.
        unreadList.setVisible(isGroupConversation)
        unreadDivider.setVisible(isGroupConversation)

        // The progress bar follows the same loadingIndicator that the receipt request is attached
        // to.
        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator))

        // Kept on viewRestarter rather than restarter because updateMessage writes to views that
        // exist only while the view does.
        viewRestarter.own(RestarterUtil.attach(messageData) { updateMessage() })
    }

    private fun updateMessage() {
        val message = messageData.item
        // The message is only stored locally; until the query finishes the bubble stays hidden.
        messageBubble.setVisible(message != null)
        if (message != null) {
            messageBubble.messageText = message.text ?: ""
            messageBubble.timeText = DateUtils.getFormattedTime(context!!, message.created)
            messageBubble.setPhotos(message.photos, null)
            messageBubble.setFiles(message.files)
            messageBubble.setLinks(message.links)
            messageBubble.setMessageReceiptState(message.receiptState)
        }
    }

    /**
     * Only these three values are stored; the fragment has no other way to learn its conversation
     * and message.
     */
    class Builder(conversationId: Int, messageId: Int, isGroupConversation: Boolean) : FragmentBuilder<MessageInfoFragment> {

        private val arguments = Bundle().apply {
            putInt(ARG_CONVERSATION_ID, conversationId)
            putInt(ARG_MESSAGE_ID, messageId)
            putBoolean(ARG_IS_GROUP_CONVERSATION, isGroupConversation)
        }

        override fun build() = MessageInfoFragment().apply {
            // this@Builder is needed because, inside apply, a bare arguments would mean the
            // fragment's own property.
            this.arguments = this@Builder.arguments
        }
    }

    companion object {
        /**
         * The class name prefix keeps these keys apart from other keys in the same bundle.
         */
        private const val ARG_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.MessageInfoFragment.conversation_id"
        private const val ARG_MESSAGE_ID = "ch.beekeeper.sdk.ui.fragments.MessageInfoFragment.message_id"
        private const val ARG_IS_GROUP_CONVERSATION = "ch.beekeeper.sdk.ui.fragments.MessageInfoFragment.is_group_conversation"
    }
}
