package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import com.bumptech.glide.RequestManager
import kotterknife.bindView

/**
 * Lists streams for picking one. Badges and the current-stream highlight appear only when
 * showBadges is true.
 */
class StreamSelectionAdapter(
    val context: Context,
    private val glide: RequestManager,
    private val showBadges: Boolean
) : ListDataAdapter<Stream>() {

    var streamSelectedListener: ((Stream) -> Unit)? = null
    /**
     * Rows compare this against Stream.id when they are bound. Changing it alone does not redraw
     * rows that are already shown.
     */
    var currentStreamId: Int = 0

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val streamViewHolder = holder as StreamViewHolder
        // The last row hides its divider.
        val isLast = position == count - 1
        streamViewHolder.setStream(getItemAt(position), isLast)
    }

    override fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StreamViewHolder(parent)
    }

    private inner class StreamViewHolder(parent: ViewGroup) : BaseViewHolder(R.layout.stream_selector_list_item, parent) {
        private val title: TextView by bindView(R.id.streams_list_item_title)
        private val description: TextView by bindView(R.id.streams_list_item_description)
        private val avatar: AvatarView by bindView(R.id.streams_list_item_avatar)
        private val unreadCounter: TextView by bindView(R.id.streams_list_unread_counter)
        private val divider: View by bindView(R.id.stream_list_divider)
        private val highlightColor: Int by lazy { context.color(R.color.stream_picker_current_background_highlight) }

        var stream: Stream? = null

        init {
            // Holders are reused, so the click reads the stream from the latest bind. Streams that
            // are not valid are ignored.
            itemView.setOnClickListener {
                if (stream?.isValid == true) {
                    streamSelectedListener?.invoke(stream!!)
                }
            }
        }

        fun setStream(stream: Stream, isLast: Boolean) {
            this.stream = stream
            title.text = stream.name
            description.text = stream.description
            description.setVisible(stream.description.isNotEmpty())

            // Both branches set the color filter, so a recycled row never keeps the tint or image
            // of an earlier stream.
            if (stream.hasCoverImage()) {
                avatar.setAvatarUrl(stream.coverImage?.url, glide)
                avatar.clearColorFilter()
            } else {
                avatar.setImageResource(R.drawable.stream_avatar_placeholder)
                avatar.setColorFilter(context.color(R.color.list_secondary_text))
            }

            divider.setVisible(!isLast)
            // Every bound stream must have a non-null self, or binding throws.
            val unreadCount = stream.self!!.unread

            // A zero count hides the badge, but the text is still set.
            unreadCounter.setVisible(showBadges && unreadCount > 0)
            unreadCounter.text = unreadCount.toString()
            unreadCounter.setBackgroundResource(if (stream.self!!.isSubscribed) R.drawable.stream_unread_shape else R.drawable.stream_unread_unsubscribed_shape)

            // The background is always set, so a recycled row drops an old highlight.
            itemView.setBackgroundColor(getHighlightedColor(stream.id))
        }

        private fun getHighlightedColor(streamId: Int): Int {
            return if (showBadges && streamId == currentStreamId) {
                highlightColor
            } else {
                Color.TRANSPARENT
            }
        }
    }
}
