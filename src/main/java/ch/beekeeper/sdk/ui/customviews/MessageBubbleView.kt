/*
 * Renders one chat message as a bubble with optional text, photo, file and link lists and a time
 * label, while subclasses supply the layout, text color and background color. Those abstract
 * values are read from the base init block, which runs before any subclass initializers. Each
 * attachment setter reuses the container's child views, records which attachment types are
 * non-empty in a shared set, and then recomputes top padding and width from that set. Changing the
 * text or the bubble origin re-runs updateBubble, which picks and tints the background.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.ColorInt
import androidx.core.view.updateLayoutParams

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Link
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.AttachmentType
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.children
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.drawable
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.visible

import com.bumptech.glide.RequestManager

import io.realm.RealmObject

import javax.inject.Inject

import kotlin.properties.Delegates

import kotterknife.bindView

abstract class MessageBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @Inject
    lateinit var colors: BeekeeperColors
    /**
     * Not injected here, so the owner must assign it before any attachment setter has to create
     * new child views; reading it earlier throws.
     */
    lateinit var glide: RequestManager

    @get:ColorInt
    internal abstract val textColor: Int
    @get:ColorInt
    internal abstract val backgroundColor: Int
    internal abstract val layoutResource: Int

    internal val defaultTextColor by lazy { color(R.color.messages_text) }
    internal val defaultBackgroundColor by lazy { color(R.color.messages_background) }

    internal val iconMessageSending by lazy { drawable(R.drawable.ic_message_sending) }
    internal val iconMessageSent by lazy { drawable(R.drawable.ic_message_sent) }
    internal val iconMessageRead by lazy { drawable(R.drawable.ic_message_read) }
    internal val iconMessagePartialRead by lazy { drawable(R.drawable.ic_message_partial_read) }

    private val minWidth by lazy { dimen(R.dimen.conversation_text_min_width) }
    private val textPadding by lazy { dimen(R.dimen.conversation_text_padding) }

    private val bubble: LinearLayout by bindView(R.id.beekeeper_message_bubble)
    internal val messageTextView: LinkifyTextView by bindView(R.id.beekeeper_message_text_content)
    private val contentView: LinearLayout by bindView(R.id.beekeeper_message_content)
    private val photoListView: LinearLayout by bindView(R.id.beekeeper_message_photo_list)
    private val fileListView: LinearLayout by bindView(R.id.beekeeper_message_file_list)
    private val linkListView: LinearLayout by bindView(R.id.beekeeper_message_link_list)
    private val timeTextView: TextView by bindView(R.id.message_time)

    /**
     * updateBubble runs only on a real change; BUBBLE_ORIGIN_NONE and any unknown value fall to
     * the center drawable.
     */
    var bubbleOrigin by Delegates.observable(BUBBLE_ORIGIN_LEFT) { _, old, new ->
        if (old != new) {
            updateBubble()
        }
    }

    /**
     * Holds each attachment type whose last list was non-empty; isContentOnlyImage and updateWidth
     * read it.
     */
    private val attachmentTypesInUse = hashSetOf<AttachmentType>()
    private var topPadding: Int = 0

    /**
     * injectDependencies must come before colors is read below, and setContentView must come
     * before any bindView-backed view is touched.
     */
    init {
        injectDependencies(context)
        setContentView(layoutResource)
        orientation = VERTICAL

        messageTextView.movementMethod = LinkMovementMethod.getInstance()
        messageTextView.maxBigEmoji = MAX_BIG_EMOJI
        // Tints the read icons with the link color while keeping their white parts.
        iconMessageRead.colorFilter = ViewUtils.replaceAllColorsButWhiteFilter(colors.link)
        iconMessagePartialRead.colorFilter = ViewUtils.replaceAllColorsButWhiteFilter(colors.link)

        topPadding = dimen(R.dimen.attachment_margin)

        updateBubble()
    }

    /**
     * True only for a message with no text whose sole attachment type is photos, for example one
     * uncaptioned photo, which then gets no top padding.
     */
    private fun isContentOnlyImage() =
        messageTextView.text.isEmpty() &&
                attachmentTypesInUse.size == 1 &&
                attachmentTypesInUse.contains(AttachmentType.PHOTO)

    /**
     * Covers the text and bubble views but not the root view itself.
     */
    open fun setOnClickListener(listener: (View?) -> Unit) {
        messageTextView.setOnClickListener(listener)
        bubble.setOnClickListener(listener)
    }

    /**
     * The root, the text view and the bubble all share one listener, so a long press on any of
     * them reaches the same handler.
     */
    override fun setOnLongClickListener(listener: OnLongClickListener?) {
        super.setOnLongClickListener(listener)
        messageTextView.setOnLongClickListener(listener)
        bubble.setOnLongClickListener(listener)
    }

    var messageText
        get() = messageTextView.text ?: ""
        set(value) {
            // Empty text hides the view, and updateBubble re-runs because the big-emoji check
            // depends on the text; padding and width are not recomputed here.
            messageTextView.setVisible(value.isNotEmpty())
            messageTextView.text = value
            updateBubble()
        }

    fun setPhotos(media: List<Medium>, photoProvider: MediumView.PhotoProvider?) {
        applyAttachmentsToContainer(AttachmentType.PHOTO, photoListView, media) {
            (it as MediumView).photoProvider = photoProvider
            // Forwards a long press on a photo to this view's own long-click listener.
            it.setOnLongClickListener { performLongClick() }
        }
    }

    fun setFiles(files: List<FileAttachment>) {
        applyAttachmentsToContainer(AttachmentType.FILE, fileListView, files)
    }

    fun setLinks(links: List<Link>) {
        applyAttachmentsToContainer(AttachmentType.LINK, linkListView, links)
    }

    private fun <T : RealmObject> applyAttachmentsToContainer(
        attachmentType: AttachmentType,
        container: ViewGroup,
        attachments: List<T>,
        operation: ((AttachmentView<*>) -> Unit)? = null
    ) {
        // Only grows the container and never removes views, so extra children stay around for
        // reuse.
        while (container.childCount < attachments.size) {
            container.addView(attachmentType.createView(context, glide))
        }

        val iterator = attachments.iterator()
        // Pairs children with attachments in order; for example three children and one link give
        // the first child the link and reset the other two.
        container.children.map { it as AttachmentView<T> }.forEach { attachmentView ->
            attachmentView.apply {
                if (iterator.hasNext()) {
                    setAttachment(iterator.next())
                    operation?.invoke(attachmentView)
                } else {
                    reset()
                }
            }
        }
        // Keeps the in-use set and container visibility in step with whether this list has items.
        if (attachments.isNotEmpty()) {
            attachmentTypesInUse += attachmentType
            container.setVisible(true)
        } else {
            attachmentTypesInUse -= attachmentType
            container.setVisible(false)
        }
        updateTopPadding()
        updateWidth()
    }

    private fun updateTopPadding() {
        contentView.setPadding(0, if (isContentOnlyImage()) 0 else topPadding, 0, 0)
    }

    private fun updateWidth() {
        // Any attachment makes the root, bubble and content views fill the parent; with none they
        // wrap the text.
        val width = if (attachmentTypesInUse.isEmpty()) ViewGroup.LayoutParams.WRAP_CONTENT else ViewGroup.LayoutParams.MATCH_PARENT

        setWidth(this, width)
        setWidth(bubble, width)
        setWidth(contentView, width)
    }

    var timeText: CharSequence
        get() = timeTextView.text
        set(value) {
            timeTextView.text = value
        }

    private fun updateBubble() {
        val textColor = textColor
        val color = backgroundColor

        messageTextView.setTextColor(textColor)
        messageTextView.setLinkTextColor(textColor)
        timeTextView.setTextColor(textColor)
        // Changing the background can reset the padding, so it is restored afterwards
        val paddingBottom = bubble.paddingBottom
        val paddingTop = bubble.paddingTop
        val paddingRight = bubble.paddingRight
        val paddingLeft = bubble.paddingLeft
        // A message made only of big emoji gets no background, no minimum width and no right
        // padding.
        if (messageTextView.isBigEmojisOnly) {
            bubble.background = null
            messageTextView.minimumWidth = 0
            messageTextView.setPadding(textPadding, 0, 0, 0)
        } else {
            messageTextView.minimumWidth = minWidth
            messageTextView.setPadding(textPadding, 0, textPadding, 0)
            (when (bubbleOrigin) {
                BUBBLE_ORIGIN_LEFT -> R.drawable.message_bubble_left
                BUBBLE_ORIGIN_RIGHT -> R.drawable.message_bubble_right
                else -> R.drawable.message_bubble_center
            }).also(bubble::setBackgroundResource)

            // MULTIPLY blends the drawable's colors with backgroundColor, so the shape takes that
            // tint.
            bubble.background.setColorFilter(color, PorterDuff.Mode.MULTIPLY)
        }
        bubble.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
    }

    /**
     * Clears attachments only; the text and time are kept.
     */
    fun reset() {
        setPhotos(emptyList(), null)
        setFiles(emptyList())
        setLinks(emptyList())
    }

    companion object {
        const val BUBBLE_ORIGIN_NONE = 0
        const val BUBBLE_ORIGIN_LEFT = 1
        const val BUBBLE_ORIGIN_RIGHT = 2

        /**
         * Passed to the text view as its maxBigEmoji limit.
         */
        private const val MAX_BIG_EMOJI = 4

        /**
         * Changes only the width of the view's existing layout params and applies them again.
         */
        private fun setWidth(container: ViewGroup, width: Int) {
            container.updateLayoutParams {
                this.width = width
            }
        }
    }
}
