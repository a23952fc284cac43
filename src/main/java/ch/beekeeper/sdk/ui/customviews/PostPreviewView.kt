/*
 * Shows a compact, read-only preview of a post on top of PostView, reusing its data and bindings
 * but swapping the full text for a truncated one and the inline likes status for a footer with
 * like and comment counters. The init block hides the parent's full-size parts, and the overridden
 * update hooks fill the preview views from postData.item when the parent refreshes. Click
 * listeners are forwarded to the inner text views and the comment counter, so taps on them act
 * like taps on the post or its comment button.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.utils.MentionUtils
import ch.beekeeper.sdk.ui.utils.QuantityStrings
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import com.bumptech.glide.RequestManager

import kotterknife.bindView

open class PostPreviewView(context: Context, translationController: TranslationController, glide: RequestManager): PostView(context, translationController, glide) {

    companion object {
        private const val MAX_TEXT_LINES_PREVIEW = 3
        private const val POLL_OPTION_LIMIT = 3
    }

    private val statusView by bindView<View>(R.id.post_status_panel)
    internal val truncatedText by bindView<TruncatingTextView>(R.id.stream_post_text_truncated)
    private val footerInfos by bindView<View>(R.id.stream_post_footer_infos)
    private val likeCounter by bindView<TextView>(R.id.stream_post_counter_likes)
    private val commentCounter by bindView<TextView>(R.id.stream_post_counter_comments)

    /**
     * Runs after PostView's constructor, so the parent's views already exist and can be hidden or
     * adjusted here.
     */
    init {
        statusView.setPadding(0, 0, 0, 0)
        text.setVisible(false)
        likesStatus.setVisible(false)
        actionIcon.setVisible(false)
        footerInfos.setVisible(true)
        labelView.setSingleLine(true)
    }

    /**
     * Footer counters only refresh when an item is present, so they keep their old values while
     * postData has none.
     */
    override fun updateViews() {
        super.updateViews()
        if (postData.hasItem()) {
            updateFooterInfos()
        }
    }

    /**
     * Does not call super, so the parent's full text view stays hidden from init and only
     * truncatedText is filled.
     */
    override fun updateText() {
        postData.item?.let {
            if (it.text.isNullOrEmpty()) {
                truncatedText.setVisible(false)
            } else {
                truncatedText.setVisible(true)
                setTextWithMentions(truncatedText, it.text!!)
                truncatedText.setLinkTextColor(colors.link)
                truncatedText.movementMethod = LinkMovementMethod.getInstance()
                // Clamps the preview to MAX_TEXT_LINES_PREVIEW (3) lines whatever the text length.
                truncatedText.maxLines = MAX_TEXT_LINES_PREVIEW
            }
        }
    }

    override fun setTextWithMentions(textView: TextView, text: String) {
        postData.item?.let {
            textView.text = MentionUtils.addMentions(text, it.mentionDetails, colors.link)
        }
    }

    override fun updatePoll() {
        postData.item?.let {
            // POLL_OPTION_LIMIT caps the preview at 3 options.
            pollView.setOptions(it.options, it.isVoted, it.voteCount, colors.link, false, POLL_OPTION_LIMIT)
            pollView.tag = false

            // With no options the button is hidden and its background cleared; otherwise the
            // overlay and a "view poll" button are shown.
            if (it.options.isEmpty()) {
                pollButton.background = null
                pollButton.setVisible(false)
            } else {
                pollOverlay.setVisible(true)
                pollButton.setVisible(true)
                pollButton.background = pollButtonBackground
                pollButton.setText(R.string.btn_view_poll)
            }
        }
    }

    override fun updateLikesStatus() {
        // Do nothing, only the likes counter is shown in preview mode (see updateFooterInfos())
    }

    /**
     * Each counter is hidden at zero, and the footer only when both are zero: likeCount 0 and
     * commentCount 2 hide the like counter but keep the footer showing "2 comments".
     */
    private fun updateFooterInfos() {
        postData.item?.let {
            val likeCount = it.likeCount
            likeCounter.text = QuantityStrings.get(context, R.plurals.label_likes_count, likeCount)
            likeCounter.setVisible(likeCount > 0)

            val commentCount = it.commentCount
            commentCounter.text = QuantityStrings.get(context, R.plurals.label_comments_count, commentCount)
            commentCounter.setVisible(commentCount > 0)

            footerInfos.setVisible(likeCount > 0 || commentCount > 0)
        }
    }

    /**
     * The text views take their own touches for links, so the post's listener is set on them too,
     * or taps on the text would not open the post.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        super.setOnClickListener(listener)
        truncatedText.setOnClickListener(listener)
        translatedText.setOnClickListener(listener)
    }

    override fun setOnCommentButtonClickListener(listener: ((View) -> Unit)?) {
        commentButton.setOnClickListener(listener)

        // The comment counter opens comments just like the comment button.
        commentCounter.setOnClickListener(listener)
    }
}
