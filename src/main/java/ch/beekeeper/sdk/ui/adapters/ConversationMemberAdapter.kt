/*
 * Binds conversation members into RecyclerView rows showing an avatar, a name, a name extension,
 * an admin badge and a divider that is hidden on the last row. Taps on valid members are passed to
 * onItemClickListener. Row ids come from each member's user id, so stable ids are turned on at
 * construction.
 */
package ch.beekeeper.sdk.ui.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.model.ConversationMember
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import com.bumptech.glide.RequestManager
import kotterknife.bindView

class ConversationMemberAdapter(private val glide: RequestManager) : ListDataAdapter<ConversationMember>() {

    /**
     * Called only for taps on rows whose item is non-null and valid; while it is null, taps are
     * ignored.
     */
    var onItemClickListener: ((ConversationMember) -> Unit)? = null

    init {
        setHasStableIds(true)
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = ViewHolder(parent)

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val conversationMember = getItemAt(position)
        // For count 3, position 2 is the last row, so its bottom divider is hidden.
        val isLast = position == count - 1
        (holder as ViewHolder).setConversationMember(conversationMember, isLast)
    }

    override fun getItemIdAt(position: Int): Long {
        // Requires a non-null user, otherwise the !! throws; members whose user ids share a
        // hashCode get the same row id.
        val user = getItemAt(position).user!!
        return user.id.hashCode().toLong()
    }

    inner class ViewHolder(parent: ViewGroup) :
            BaseViewHolder(R.layout.group_conversation_members_item, parent) {

        private val avatar: AvatarView by bindView(R.id.beekeeper_group_member_avatar)
        private val displayName: TextView by bindView(R.id.beekeeper_group_member_display_name)
        private val displayNameExtension: TextView by bindView(R.id.beekeeper_group_member_display_name_extension)
        private val admin: TextView by bindView(R.id.beekeeper_group_member_admin)
        private val bottomDivider: View by bindView(R.id.beekeeper_avatar_list_divider)

        init {
            itemView.setOnClickListener {
                // NO_POSITION means the row has no current position in the adapter, so the tap is
                // dropped.
                val adapterPosition = adapterPosition
                if (adapterPosition == RecyclerView.NO_POSITION) {
                    return@setOnClickListener
                }

                val item = getItem(adapterPosition)
                if (item != null && item.isValid) {
                    onItemClickListener?.invoke(item)
                }
            }
        }

        fun setConversationMember(conversationMember: ConversationMember, isLast: Boolean) {
            conversationMember.user?.let {
                avatar.visibility = View.VISIBLE
                avatar.setAvatarUrl(it.avatar, glide)
                displayName.text = it.displayName
                displayNameExtension.text = it.displayNameExtension
            } ?: run {
                // A member without a user hides the avatar but keeps its space, and both texts are
                // cleared so a reused holder shows nothing from its previous member.
                avatar.visibility = View.INVISIBLE
                displayName.text = null
                displayNameExtension.text = null
            }

            admin.setVisible(conversationMember.isChatAdmin)

            bottomDivider.setVisible(!isLast)
        }

    }

}
