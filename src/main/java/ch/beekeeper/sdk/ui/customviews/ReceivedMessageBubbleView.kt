/*
 * A message bubble for received messages that inflates its own layout and uses the default text
 * and background colors from MessageBubbleView. It also adds setters for the sender line's text
 * and visibility.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import kotterknife.bindView

internal class ReceivedMessageBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : MessageBubbleView(context, attrs, defStyleAttr) {

    override val layoutResource: Int get() = R.layout.customviews_messagebubbleview_received

    /**
     * The view is found by id on first access, so the inflated layout must contain message_sender.
     */
    private val senderTextView: TextView by bindView(R.id.message_sender)

    override val textColor: Int get() = defaultTextColor

    override val backgroundColor: Int get() = defaultBackgroundColor

    fun setSenderText(text: String?) {
        senderTextView.text = text
    }

    fun setSenderTextVisible(visible: Boolean) {
        senderTextView.setVisible(visible)
    }
}
