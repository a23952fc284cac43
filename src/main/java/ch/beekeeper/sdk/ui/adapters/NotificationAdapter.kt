package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.Notification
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
 * Rows of notifications: sender avatar, text and time, with a dot in the link colour while the
 * notification has not been opened. A tap on the avatar and a tap elsewhere on the row go to
 * separate listeners.
 */
class NotificationAdapter(
        private val context: Context,
        private val glide: RequestManager) : ListDataAdapter<Notification>() {

    @Inject lateinit var colors: BeekeeperColors

    private var itemClickListener: ((Notification) -> Unit)? = null
    private var avatarClickListener: ((Notification) -> Unit)? = null

    init {
        // colors is first read when a holder is created, so injection has to happen here.
        injectDependencies(context)
    }

    fun setItemClickListener(listener: (Notification) -> Unit) {
        itemClickListener = listener
    }

    fun setAvatarClickListener(listener: (Notification) -> Unit) {
        avatarClickListener = listener
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): NotificationHolder {
        return NotificationHolder(R.layout.notification_item, parent)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as NotificationHolder).setNotification(getItemAt(position))
    }

    inner class NotificationHolder(@LayoutRes layoutId: Int, parent: ViewGroup) : BaseViewHolder(layoutId, parent) {

        private val avatar by bindView<AvatarView>(R.id.notification_avatar)
        private val text by bindView<TextView>(R.id.notification_text)
        private val created by bindView<TextView>(R.id.notification_created)
        private val unreadIndicator by bindView<View>(R.id.notification_unread_indicator)

        init {
            unreadIndicator.setBackgroundColor(colors.link)

            // Both listeners read the item at click time; a holder without a position, such as one
            // being removed, drops the click, and so do notifications that are no longer valid.
            itemView.setOnClickListener {
                currentNotification()?.let { itemClickListener?.invoke(it) }
            }
            avatar.setOnClickListener {
                currentNotification()?.let { avatarClickListener?.invoke(it) }
            }
        }

        private fun currentNotification(): Notification? {
            val position = adapterPosition.takeIf { it != RecyclerView.NO_POSITION } ?: return null
            return getItem(position)?.takeIf { it.isValid }
        }

        fun setNotification(notification: Notification) {
            avatar.setAvatarUrl(notification.avatar, glide)
            text.text = notification.text.wrapEmojis(context)
            created.text = DateUtils.getFormattedTimestamp(context, notification.created)
            unreadIndicator.setVisible(!notification.isOpened)
        }
    }
}
