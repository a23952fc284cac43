/*
 * Merges two ListData sources from the MessageController, pending messages and visible stored
 * messages, into one flat list of MessageWrapper, read by the RecyclerView through count and
 * getItemAt. start registers one change listener on both lists and rebuilds at once; stop removes
 * it, so the two are called in pairs, and the list stays empty until start runs. Each row is a
 * vertical LinearLayout with a ChatMarkerView on top and the content below it, and each holder's
 * bind sets the marker, the highlight and the content. A tap on a sent bubble opens the retry menu
 * of a failed message, and a long tap opens message info when receipts are on.
 */
package ch.beekeeper.sdk.ui.adapters.messages

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.MessageReceiptState
import ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.MessageInfoActivity
import ch.beekeeper.sdk.ui.adapters.HeaderFooterAdapter
import ch.beekeeper.sdk.ui.controllers.MessageController
import ch.beekeeper.sdk.ui.customviews.ChatMarkerView
import ch.beekeeper.sdk.ui.customviews.MessageBubbleView
import ch.beekeeper.sdk.ui.customviews.ReceivedMessageBubbleView
import ch.beekeeper.sdk.ui.customviews.SentMessageBubbleView
import ch.beekeeper.sdk.ui.dialogs.MenuDialogBuilder
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import ch.beekeeper.sdk.ui.utils.restarter.Restartable

import com.bumptech.glide.RequestManager

import io.realm.OrderedCollectionChangeSet

import javax.inject.Inject

/**
 * The messages of a conversation for a reversed list: position 0 is the newest message, at the
 * bottom. Messages still being sent come first, then the stored messages. Own messages are shown in
 * sent bubbles with their receipt state, others in received bubbles, events as centred text. The
 * unread marker is drawn above the message it points to.
 */
class MessagesAdapter(
    private val context: Context,
    private val glide: RequestManager,
    private val messageController: MessageController
) : HeaderFooterAdapter<MessageWrapper>(), Restartable {

    /**
     * Injected in init, before any holder reads it.
     */
    @Inject
    lateinit var colors: BeekeeperColors

    /**
     * Its userId decides which stored messages show as sent.
     */
    @Inject
    lateinit var preferences: UserPreferences

    private val messages: ListData<Message> = messageController.visibleMessages
    private val pendingMessages: ListData<PendingMessage> = messageController.pendingMessages
    /**
     * Built over the stored messages only; pending messages get no photo provider.
     */
    private val photoProvider = MessagesPhotoProvider(messages)
    /**
     * Gives each wrapper the stable id returned by getItemIdAt.
     */
    private val idGenerator = MessageWrapperIdGenerator()

    /**
     * Pending messages (newest first) followed by stored messages (newest first), rebuilt on every
     * change of either list.
     */
    private var wrappers: List<MessageWrapper> = emptyList()

    /**
     * Held in a field so stop removes the same listener object that start added.
     */
    private val changeListener: (OrderedCollectionChangeSet?) -> Unit = { onDataChanged() }

    /**
     * While frozen, the unread marker stays even when the user reaches the bottom of the list.
     */
    var isUnreadMarkerFrozen: Boolean = false

    /**
     * Reaching the bottom means every message was seen, so an unfrozen unread marker is dropped.
     */
    var isScrolledToBottom: Boolean = false
        set(value) {
            field = value
            // Setting this back to false never restores a dropped marker; the unreadMarker setter
            // redraws.
            if (value && !isUnreadMarkerFrozen && unreadMarker != null) {
                unreadMarker = null
            }
        }

    /**
     * This setter and the two below redraw only when the value really changes.
     */
    var isGroupConversation: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    var isMessageReceiptsEnabled: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    var isShowSenderNames: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    /**
     * Drawn above the message with the marker's message id. Should be a detached copy, since it is
     * kept across conversation updates.
     */
    var unreadMarker: ChatMarker? = null
        set(value) {
            // Redraws on every set, even when the value is the same.
            field = value
            notifyDataSetChanged()
        }

    private var highlightLastMessage = false

    /**
     * Lazy because this property is initialised before the init block below, which injects colors;
     * reading colors eagerly here would fail.
     */
    private val highlightColor by lazy { ColorUtils.adjustAlpha(colors.link, HIGHLIGHT_ALPHA) }

    init {
        injectDependencies(context)
        // Stable ids from idGenerator let the RecyclerView keep row identity across the full
        // rebuilds in onDataChanged.
        setHasStableIds(true)
    }

    /**
     * The number of wrappers from the last rebuild.
     */
    public override val count: Int
        get() = wrappers.size

    override fun getItemAt(position: Int): MessageWrapper = wrappers[position]

    override fun getItemIdAt(position: Int): Long = idGenerator.getId(wrappers[position])

    override fun start() {
        messages.addChangeListener(changeListener)
        pendingMessages.addChangeListener(changeListener)
        // Rebuilds right away, so changes made while stopped show up.
        onDataChanged()
    }

    override fun stop() {
        messages.removeChangeListener(changeListener)
        pendingMessages.removeChangeListener(changeListener)
    }

    private fun onDataChanged() {
        // Sized for both lists, but invalid entries are filtered out. Example: 3 pending and 50
        // stored messages, one of them invalid, give 52 wrappers, with the pending three at
        // indexes 0 to 2.
        val newWrappers = ArrayList<MessageWrapper>(pendingMessages.count + messages.count)
        pendingMessages.filter { it.isValid }.mapTo(newWrappers) { MessageWrapper(it) }
        messages.filter { it.isValid }.mapTo(newWrappers) { MessageWrapper(it) }
        wrappers = newWrappers
        notifyDataSetChanged()
    }

    /**
     * Highlights the newest message, as asked for by the conversation's addon.
     */
    fun setHighlightLastMessage(highlight: Boolean) {
        if (highlightLastMessage != highlight) {
            highlightLastMessage = highlight
            notifyDataSetChanged()
        }
    }

    /**
     * The list position of a stored message, counting a header row, or null if it is not loaded.
     */
    fun getPositionOfMessage(messageId: Int): Int? {
        // Pending wrappers have no stored message and never match; the first valid match wins.
        val index = wrappers.indexOfFirst { it.message?.let { message -> message.isValid && message.id == messageId } == true }
        return index.takeIf { it >= 0 }?.let { getPositionForIndex(it) }
    }

    override fun getItemItemViewType(position: Int): Int {
        val wrapper = getItemAt(position)
        return when {
            wrapper.isEvent() -> TYPE_EVENT
            // Every pending message shows as sent; a stored message does when its user id equals
            // the stored userId.
            wrapper.isPendingMessage() || wrapper.getUserId() == preferences.userId -> TYPE_SENT
            else -> TYPE_RECEIVED
        }
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // All three holder types start from the same bare row, and each adds its own content
            // view.
            TYPE_EVENT -> EventViewHolder(createRow())
            TYPE_SENT -> SentViewHolder(createRow())
            else -> ReceivedViewHolder(createRow())
        }
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val wrapper = getItemAt(position)
        (holder as RowViewHolder).bind(wrapper, position)
    }

    /**
     * A row holds the unread marker above the content view.
     */
    private fun createRow(): LinearLayout {
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The marker view is child 0, where RowViewHolder reads it back.
            addView(ChatMarkerView(context), LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
    }

    private abstract inner class RowViewHolder(private val row: LinearLayout) : RecyclerView.ViewHolder(row) {

        private val markerView = row.getChildAt(0) as ChatMarkerView

        protected fun addContent(view: View) {
            row.addView(view, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        open fun bind(wrapper: MessageWrapper, position: Int) {
            val marker = unreadMarker
            // The marker shows only on the row of the stored message whose id it names; a marker
            // without a message id shows nowhere, and pending rows never show one.
            markerView.marker = if (marker?.messageId != null && marker.messageId == wrapper.message?.id) marker else null

            // Index 0 is the newest item, so only it can be highlighted; while a message is
            // pending, that is the newest pending one.
            val isHighlighted = highlightLastMessage && position == 0
            // Set on every bind, so a recycled row loses an old highlight.
            itemView.setBackgroundColor(if (isHighlighted) highlightColor else Color.TRANSPARENT)
        }

        protected fun currentWrapper(): MessageWrapper? {
            val position = adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return null
            // Wrappers that are no longer valid drop the tap.
            return getItem(position)?.takeIf { it.isValid() }
        }
    }

    private inner class EventViewHolder(row: LinearLayout) : RowViewHolder(row) {

        private val textView = TextView(context).apply {
            gravity = Gravity.CENTER
            val padding = dimen(R.dimen.cell_padding)
            setPadding(padding, padding, padding, padding)
            setTextColor(context.color(R.color.list_secondary_text))
        }

        init {
            addContent(textView)
        }

        override fun bind(wrapper: MessageWrapper, position: Int) {
            super.bind(wrapper, position)
            textView.text = wrapper.getText().wrapEmojis(context)
        }
    }

    private abstract inner class BubbleViewHolder(row: LinearLayout, protected val bubble: MessageBubbleView) : RowViewHolder(row) {

        init {
            bubble.glide = glide
            addContent(bubble)
        }

        override fun bind(wrapper: MessageWrapper, position: Int) {
            super.bind(wrapper, position)
            bubble.messageText = wrapper.getText()
            // A wrapper without a created time shows an empty time.
            bubble.timeText = wrapper.getCreated()?.let { DateUtils.getFormattedTime(context, it) } ?: ""

            val message = wrapper.message
            // A wrapper without a stored message holds a pending message.
            if (message != null) {
                bubble.setPhotos(message.photos, photoProvider)
                bubble.setFiles(message.files)
                bubble.setLinks(message.links)
            } else {
                // A pending message shows its attachment once it is uploaded.
                val pendingMessage = wrapper.pendingMessage!!
                bubble.setPhotos(listOfNotNull(pendingMessage.uploadedMedium), null)
                bubble.setFiles(listOfNotNull(pendingMessage.uploadedFileAttachment))
                bubble.setLinks(emptyList())
            }
        }
    }

    private inner class ReceivedViewHolder(row: LinearLayout) : BubbleViewHolder(row, ReceivedMessageBubbleView(context)) {

        override fun bind(wrapper: MessageWrapper, position: Int) {
            super.bind(wrapper, position)
            val receivedBubble = bubble as ReceivedMessageBubbleView
            receivedBubble.bubbleOrigin = MessageBubbleView.BUBBLE_ORIGIN_LEFT
            receivedBubble.setSenderText(wrapper.message?.name)
            receivedBubble.setSenderTextVisible(isShowSenderNames)
        }
    }

    private inner class SentViewHolder(row: LinearLayout) : BubbleViewHolder(row, SentMessageBubbleView(context)) {

        init {
            bubble.setOnClickListener { _: View? -> currentWrapper()?.let { onSentMessageClicked(it) } }
            bubble.setOnLongClickListener {
                // The long tap is always consumed, even for pending messages or when receipts are
                // off and nothing opens.
                currentWrapper()?.message?.let { openMessageInfo(it) }
                true
            }
        }

        override fun bind(wrapper: MessageWrapper, position: Int) {
            super.bind(wrapper, position)
            val sentBubble = bubble as SentMessageBubbleView
            sentBubble.bubbleOrigin = MessageBubbleView.BUBBLE_ORIGIN_RIGHT

            val pendingMessage = wrapper.pendingMessage
            val receiptState = when {
                // Stored messages keep their own receipt state; a pending message is FAILED when
                // it failed or needs user interaction, and SENDING otherwise.
                pendingMessage == null -> wrapper.message!!.receiptState
                isFailed(pendingMessage) -> MessageReceiptState.FAILED
                else -> MessageReceiptState.SENDING
            }
            sentBubble.setMessageReceiptState(receiptState)
            // Failed and sending states always show; read states only where receipts are on.
            sentBubble.setMessageReceiptBadgeVisible(pendingMessage != null || isMessageReceiptsEnabled)
        }
    }

    /**
     * Both statuses count as failed, so either one offers retry and delete.
     */
    private fun isFailed(pendingMessage: PendingMessage) =
        pendingMessage.status == PendingMessage.STATUS_FAILED || pendingMessage.status == PendingMessage.STATUS_USER_INTERACTION_REQUIRED

    /**
     * A failed message offers to send it again or to delete it.
     */
    private fun onSentMessageClicked(wrapper: MessageWrapper) {
        // Only failed pending messages react to a tap; stored messages and messages still sending
        // return here.
        val pendingMessage = wrapper.pendingMessage ?: return
        if (!isFailed(pendingMessage)) return

        // The menu actions capture only the uuid, not the pending message object.
        val uuid = pendingMessage.uuid
        MenuDialogBuilder(context)
            .addEntry(R.string.btn_retry) { messageController.retrySending(uuid) }
            .addEntry(R.string.btn_delete, { messageController.delete(uuid) }, context.color(R.color.warning_link))
            .showIfPossible()
    }

    private fun openMessageInfo(message: Message) {
        // Message info opens only while receipts are on.
        if (!isMessageReceiptsEnabled) return

        MessageInfoActivity.IntentBuilder(context, message.conversationId, message.id)
            .isGroupConversation(isGroupConversation)
            .build()
            .startActivity(context)
    }

    companion object {
        /**
         * View types passed from getItemItemViewType to getItemViewHolder; they only need to
         * differ from each other.
         */
        private const val TYPE_SENT = 1
        private const val TYPE_RECEIVED = 2
        private const val TYPE_EVENT = 3

        private const val HIGHLIGHT_ALPHA = 0.1f
    }
}
