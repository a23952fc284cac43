/*
 * Renders a message bubble for sent messages. It loads the sent layout and uses the link colors,
 * except when the text is only big emojis. It also drives a receipt-state badge view whose
 * background reflects the message's receipt state. Click and long-click listeners are mirrored
 * onto the badge, so the bubble and its badge respond as one target.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import ch.beekeeper.sdk.core.model.MessageReceiptState
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import kotterknife.bindView

internal class SentMessageBubbleView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : MessageBubbleView(context, attrs, defStyleAttr) {

    private val messageReceiptStateView: View by bindView(R.id.message_receipt_state)

    override val layoutResource: Int get() = R.layout.customviews_messagebubbleview_sent

    /**
     * When the message is only big emojis, both the text and the background fall back to the
     * defaults. Otherwise the bubble uses link-contrast text on a link background.
     */
    override val textColor: Int get() =
            if (messageTextView.isBigEmojisOnly) defaultTextColor else colors.linkContrast

    override val backgroundColor: Int get() =
            if (messageTextView.isBigEmojisOnly) defaultBackgroundColor else colors.link

    /**
     * The badge gets the same listener as the bubble, so tapping the badge behaves like tapping
     * the message.
     */
    override fun setOnClickListener(listener: (View?) -> Unit) {
        super.setOnClickListener(listener)
        messageReceiptStateView.setOnClickListener(listener)
    }

    override fun setOnLongClickListener(listener: OnLongClickListener?) {
        super.setOnLongClickListener(listener)
        messageReceiptStateView.setOnLongClickListener(listener)
    }

    /**
     * Each known state assigns a background drawable; FAILED sets it from a drawable resource
     * instead. Any other state clears the badge background to null, so no icon is shown.
     */
    fun setMessageReceiptState(receiptType: MessageReceiptState) {
        when (receiptType) {
            MessageReceiptState.READ -> messageReceiptStateView.background = iconMessageRead
            MessageReceiptState.PARTIALLY_READ -> messageReceiptStateView.background = iconMessagePartialRead
            MessageReceiptState.SENT -> messageReceiptStateView.background = iconMessageSent
            MessageReceiptState.SENDING -> messageReceiptStateView.background = iconMessageSending
            MessageReceiptState.FAILED -> messageReceiptStateView.setBackgroundResource(R.drawable.ic_message_failed)
            else -> messageReceiptStateView.background = null
        }
    }

    fun setMessageReceiptBadgeVisible(isVisible: Boolean) {
        messageReceiptStateView.setVisible(isVisible)
    }
}
