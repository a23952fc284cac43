/*
 * Shows message receipts in a RecyclerView, one row per receipt, built from the receipt layout.
 * Each row shows the user's avatar and names, a read icon tinted with the injected link color when
 * the receipt is read, and the formatted creation time. Tapping a row opens the user's profile
 * link.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.MessageReceipt
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.utils.DateUtils
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.drawable
import com.bumptech.glide.RequestManager
import javax.inject.Inject
import kotterknife.bindView

internal class MessageInfoAdapter(
        private val context: Context,
        private val glide: RequestManager) : ListDataAdapter<MessageReceipt>() {

    /**
     * Filled by injectDependencies in init, so it is set before any row is bound. Being lateinit,
     * reading it earlier would throw.
     */
    @Inject lateinit var colors: BeekeeperColors

    init {
        injectDependencies(context)
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): MessageInfoHolder {
        return MessageInfoHolder(R.layout.message_receipt, parent)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MessageInfoHolder).setMessageReceipt(getItemAt(position))
    }

    inner class MessageInfoHolder(@LayoutRes layoutId: Int, parent: ViewGroup) : BaseViewHolder(layoutId, parent) {

        /**
         * Built once per holder on first use and reused on every bind. Its color filter is applied
         * again each time.
         */
        private val iconMessageRead by lazy { context.drawable(R.drawable.ic_message_info_read) }

        private val avatar by bindView<AvatarView>(R.id.avatar)
        private val displayName by bindView<TextView>(R.id.display_name)
        private val displayNameExtension by bindView<TextView>(R.id.display_name_extension)
        private val receiptType by bindView<TextView>(R.id.receipt_type)
        private val created by bindView<TextView>(R.id.created)

        init {
            itemView.setOnClickListener {
                // A holder can report NO_POSITION while its item is being removed or before
                // layout, so such clicks do nothing. A receipt without a user or profile is also
                // ignored.
                adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let {
                    getItemAt(it).user?.profile?.let {
                        LinkHandler.handle(context, "/profiles/$it")
                    }
                }
            }
        }

        fun setMessageReceipt(messageReceipt: MessageReceipt) {
            // Holders are recycled, so the no-user branch must clear the names left by the
            // previous row. INVISIBLE rather than GONE keeps the avatar's space, so the row layout
            // does not shift.
            messageReceipt.user?.let {
                avatar.visibility = View.VISIBLE
                avatar.setAvatarUrl(it.avatar, glide)
                displayName.text = it.displayName
                displayNameExtension.text = it.displayNameExtension
            } ?: run {
                avatar.visibility = View.INVISIBLE
                displayName.text = null
                displayNameExtension.text = null
            }
            iconMessageRead.colorFilter = ViewUtils.replaceAllColorsButWhiteFilter(colors.link)
            // Unread receipts get no background, so a recycled row never keeps the read icon.
            receiptType.background = if (messageReceipt.isRead) iconMessageRead else null

            created.text = getTime(messageReceipt)
        }

        private fun getTime(messageReceipt: MessageReceipt): String {
            // A receipt without a creation time shows an empty string.
            return messageReceipt.created?.let { DateUtils.getFormattedTimestamp(context, it) } ?: ""
        }
    }
}
