/*
 * A text view that wraps emojis in its text. When the text contains only a few emojis, it swaps
 * them for large emojis. isBigEmojisOnly is recomputed on every setText call and can be read
 * afterwards.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet

import ch.beekeeper.sdk.ui.utils.emoji.EmojiUtils
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis

open class EmojiTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SelectionFixTextView(context, attrs) {

    var isBigEmojisOnly = false
        private set

    /**
     * 0 by default, so large emojis stay off until a positive limit is set.
     */
    var maxBigEmoji = 0

    override fun setText(text: CharSequence?, type: BufferType) {
        var processedText = text
        isBigEmojisOnly = false
        if (processedText?.isNotEmpty() == true) {
            processedText = processedText.wrapEmojis(context)
            val emojiCount = EmojiUtils.getEmojiOnlyCount(processedText)
            // With maxBigEmoji set to 3 and a count of 2, the text is shown with large emojis; a
            // count of 0 never is.
            if (emojiCount != 0 && emojiCount <= maxBigEmoji) {
                processedText = EmojiUtils.replaceEmojisWithBigEmojis(processedText)
                isBigEmojisOnly = true
            }
        }

        super.setText(processedText, type)
    }
}
