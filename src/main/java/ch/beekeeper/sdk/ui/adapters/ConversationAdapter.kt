/*
 * Binds Conversation items to rows, passes taps and long taps to listeners set by the owner, and
 * keeps a selection of conversation ids that tints the selected rows. The selection and the
 * unread-badge switch are adapter state read during bind, so every change to them redraws the
 * list. The selection changes only through setConversationSelected and clearSelection, and
 * selectedConversationIds hands out a snapshot of it. Taps resolve the conversation from the
 * holder's position at tap time, not from the item that was bound.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.utils.ColorUtils
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis

import com.bumptech.glide.RequestManager

import javax.inject.Inject

import kotterknife.bindView

/**
 * Rows of conversations: avatar, name, last message snippet and time, and an unread dot. Rows can
 * also be selected for bulk actions; selected rows get a tinted background.
 */
class ConversationAdapter(private val context: Context, private val glide: RequestManager) : ListDataAdapter<Conversation>() {

    /**
     * Injected in init, before any holder init reads the link colour.
     */
    @Inject
    lateinit var colors: BeekeeperColors

    /**
     * When false, no row shows the unread dot, whatever the conversation's state.
     */
    private var showUnreadBadges = true

    private var onClickListener: ((Conversation) -> Unit)? = null
    private var onLongClickListener: ((Conversation) -> Unit)? = null

    /**
     * Keyed by conversation id, so a selection survives list updates while the row stays in the
     * list.
     */
    private val selectedIds = linkedSetOf<Int>()

    /**
     * Returns a copy, so later selection changes do not alter it.
     */
    val selectedConversationIds: Set<Int>
        get() = selectedIds.toSet()

    init {
        injectDependencies(context)
    }

    fun setShowUnreadBadges(show: Boolean) {
        showUnreadBadges = show
        notifyDataSetChanged()
    }

    fun setOnClickListener(listener: (Conversation) -> Unit) {
        onClickListener = listener
    }

    fun setOnLongClickListener(listener: (Conversation) -> Unit) {
        onLongClickListener = listener
    }

    /**
     * Selecting an id that is already selected, or clearing one that is not, changes nothing but
     * still redraws.
     */
    fun setConversationSelected(conversationId: Int, selected: Boolean) {
        if (selected) {
            selectedIds.add(conversationId)
        } else {
            selectedIds.remove(conversationId)
        }
        notifyDataSetChanged()
    }

    fun isConversationSelected(conversationId: Int) = selectedIds.contains(conversationId)

    /**
     * Skips the redraw when nothing was selected.
     */
    fun clearSelection() {
        if (selectedIds.isNotEmpty()) {
            selectedIds.clear()
            notifyDataSetChanged()
        }
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(parent)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as ViewHolder).setConversation(getItemAt(position))
    }

    private inner class ViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.conversation_item, parent) {
        private val avatar: AvatarView by bindView(R.id.conversation_avatar)
        private val name: TextView by bindView(R.id.conversation_name)
        private val time: TextView by bindView(R.id.conversation_time)
        private val snippet: TextView by bindView(R.id.conversation_snippet)
        private val unreadIndicator: View by bindView(R.id.conversation_unread_indicator)

        private val selectedColor by lazy { ColorUtils.adjustAlpha(colors.link, SELECTED_ALPHA) }

        init {
            unreadIndicator.setBackgroundColor(colors.link)

            // Rows without a position (being removed or laid out) and invalid conversations drop
            // the click.
            itemView.setOnClickListener {
                currentConversation()?.let { onClickListener?.invoke(it) }
            }
            // The long tap is consumed only when a listener received a conversation; otherwise it
            // is left unhandled.
            itemView.setOnLongClickListener {
                val conversation = currentConversation()
                conversation?.let { onLongClickListener?.invoke(it) }
                conversation != null && onLongClickListener != null
            }
        }

        private fun currentConversation(): Conversation? {
            // NO_POSITION means the holder is not bound to an item at this moment.
            val position = adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return null
            return getItem(position)?.takeIf { it.isValid }
        }

        fun setConversation(conversation: Conversation) {
            // Every field is set on each bind, since rows are recycled.
            if (conversation.avatar.isNullOrEmpty() && conversation.isGroup) {
                // A group without its own avatar url shows the group placeholder; the url is reset
                // first, so the placeholder image is set last.
                avatar.setAvatarUrl(null as String?, glide)
                avatar.setImageResource(R.drawable.group_avatar_placeholder)
            } else {
                avatar.setAvatarUrl(conversation.avatar, glide)
            }

            name.text = (conversation.name ?: "").wrapEmojis(context)
            snippet.text = (conversation.snippet ?: "").wrapEmojis(context)
            // A missing or empty snippet hides the view instead of leaving a blank line.
            snippet.setVisible(!conversation.snippet.isNullOrEmpty())
            time.text = DateUtils.getFormattedTimestamp(context, conversation.modified)

            // Example: with badges switched off, an unread conversation shows no dot.
            unreadIndicator.setVisible(showUnreadBadges && conversation.isUnread)

            // Set on every bind, so a recycled row does not keep the previous conversation's
            // selection tint.
            itemView.setBackgroundColor(if (selectedIds.contains(conversation.id)) selectedColor else Color.TRANSPARENT)
        }
    }

    companion object {
        /**
         * Alpha applied to the link colour for selected rows.
         */
        private const val SELECTED_ALPHA = 0.2f
    }
}
