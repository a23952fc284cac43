/*
 * Text view that, while linkifyEnabled is true, runs every text set through LinkUtils.linkify,
 * wrapping URLs in LinkSpan so that taps go to LinkHandler. Changing the flag affects only later
 * setText calls.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.text.style.URLSpan
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.utils.LinkUtils
import ch.beekeeper.sdk.ui.utils.LinkHandler

open class LinkifyTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : EmojiTextView(context, attrs) {

    var linkifyEnabled = true

    override fun setText(text: CharSequence?, type: TextView.BufferType) {
        var processedText = text
        try {
            if (linkifyEnabled) {
                // Null text skips linkify and stays null.
                processedText = text?.let { LinkUtils.linkify(it) { url -> LinkSpan(url) } }
            }
        } catch (throwable: Throwable) {
            Logging.exception(javaClass.name, throwable)
        }
        super.setText(processedText, type)
    }

    private class LinkSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            LinkHandler.handle(widget.context, url)
        }
    }
}
