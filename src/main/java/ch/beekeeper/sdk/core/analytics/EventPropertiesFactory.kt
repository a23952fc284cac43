/*
 * Builds EventProperties for comments, posts, conversations, pending messages and file
 * attachments, each starting from the matching content type. A null model yields properties that
 * hold only that content type, so callers can still add an action and record the event. Text
 * fields are reported as lengths and lists as counts, with null counted as zero, so the content
 * itself never enters the properties.
 */
package ch.beekeeper.sdk.core.analytics

import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.LinkUtils

object EventPropertiesFactory {

    internal fun get(comment: Comment?) = EventProperties()
        .addContentType(ContentType.COMMENT)
        .apply {
            if (comment != null) {
                add(EventProperty.POST_ID, comment.postId)
                add(EventProperty.COMMENT_ID, comment.id)
                add(EventProperty.AUTHOR_ID, comment.userId)

                add(EventProperty.LIKED_BY_USER, comment.isLikedByUser)
                add(EventProperty.POSTED_BY_USER, comment.isPostedByUser)
                // Goes through the Date overload, so the stored value is the DateUtil string, or
                // null when no date is set.
                add(EventProperty.CREATED, comment.created)
                add(EventProperty.BODY_LENGTH, getLength(comment.text))
            }
        }

    internal fun get(post: Post?) = EventProperties()
        .addContentType(ContentType.POST)
        .apply {
            if (post != null) {
                add(EventProperty.STREAM_ID, post.streamId)
                add(EventProperty.POST_ID, post.id)
                add(EventProperty.PINNED, post.isSticky)
                add(EventProperty.TITLE_LENGTH, getLength(post.title))
                add(EventProperty.BODY_LENGTH, getLength(post.text))
                // Media, files, labels and options go through the collection overload. For
                // example, a post with three images and no files gives Image Count 3 and File
                // Count 0.
                add(EventProperty.IMAGE_COUNT, getLength(post.media))
                add(EventProperty.FILE_COUNT, getLength(post.files))
                add(EventProperty.VOTE_COUNT, post.voteCount)
                add(EventProperty.LABEL_COUNT, getLength(post.labels))
                add(EventProperty.POLL_COUNT, getLength(post.options))
                add(EventProperty.COMMENT_COUNT, post.commentCount)

                add(EventProperty.SUBSCRIBED, post.isSubscribedByUser)
                add(EventProperty.LOCKED, post.isLocked)
                add(EventProperty.POSTED_BY_USER, post.isPostedByUser)
                add(EventProperty.LIKED_BY_USER, post.isLikedByUser)
                add(EventProperty.CREATED, post.created)
                add(EventProperty.AUTHOR_ID, post.userId)
            }
        }

    internal fun get(conversation: Conversation?) = EventProperties()
        .addContentType(ContentType.CONVERSATION)
        .apply {
            if (conversation != null) {
                add(EventProperty.CONVERSATION_ID, conversation.id)
                add(EventProperty.GROUP_CHAT, conversation.isGroup)
                add(EventProperty.CAMPAIGN, conversation.isCampaign)
                add(EventProperty.MUTED, conversation.isMuted)
                add(EventProperty.FOLDER, conversation.folder)
                add(EventProperty.ADMIN, conversation.isAdmin)
                add(EventProperty.HAS_UNREAD_MESSAGES, conversation.isUnread)
            }
        }

    internal fun get(message: PendingMessage?) = EventProperties()
        .addContentType(ContentType.MESSAGE)
        .apply {
            if (message != null) {
                add(EventProperty.CONVERSATION_ID, message.conversationId)

                add(EventProperty.BODY_LENGTH, getLength(message.text))
                // At most one uploaded medium is counted, so this value is always 1 or 0.
                add(EventProperty.IMAGE_COUNT, if (message.uploadedMedium != null) 1 else 0)
                // Counts the links parsed from the text. Null text gives 0 without calling the
                // parser.
                add(EventProperty.LINK_COUNT, message.text?.let { LinkUtils.parseLinks(it) }?.size ?: 0)
            }
        }

    internal fun get(file: FileAttachment?) = EventProperties()
        .addContentType(ContentType.FILE_ATTACHMENT)
        .apply {
            // The safe call covers both a null attachment and a null size; in either case no File
            // Size key is written. The check also lets file.size be used below without a further
            // null check.
            if (file?.size != null) {
                add(EventProperty.FILE_SIZE, file.size)
            }
        }

    /**
     * Null strings count as length 0. For example, a post without a title reports Title Length 0.
     */
    private fun getLength(string: String?): Int = string?.length ?: 0

    private fun getLength(collection: Collection<*>?): Int = collection?.size ?: 0
}
