/*
 * Lists the property keys an analytics event can carry. toString returns the display identifier,
 * which EventProperties uses as the map key, so renaming an identifier changes the exported key
 * while the constant name stays the same.
 */
package ch.beekeeper.sdk.core.analytics

enum class EventProperty(val identifier: String) {
    /**
     * Content Type and Action are read back by EventProperties to build the Last and Total key
     * names, which cast them to String, so only string values should be stored under them.
     */
    CONTENT_TYPE("Content Type"),
    ACTION("Action"),
    SUCCEEDED("Succeeded"),
    CANCELED("Canceled"),
    USER_ID("User ID"),
    RECIPIENT_USER_ID("Recipient User ID"),
    AUTHOR_ID("Author ID"),
    STREAM_ID("Stream ID"),
    POST_ID("Post ID"),
    COMMENT_ID("Comment ID"),
    PINNED("Pinned"),
    TITLE_LENGTH("Title Length"),
    BODY_LENGTH("Body Length"),
    IMAGE_COUNT("Image Count"),
    FILE_COUNT("File Count"),
    VOTE_COUNT("Vote Count"),
    LABEL_COUNT("Label Count"),
    POLL_COUNT("Poll Count"),
    COMMENT_COUNT("Comment Count"),
    SUBSCRIBED("Subscribed"),
    LOCKED("Locked"),
    POSTED_BY_USER("Posted by User"),
    LIKED_BY_USER("Liked by User"),
    CREATED("Created"),
    EDITED("Edited"),
    UNSAVED_CHANGES("Unsaved Changes"),
    CONVERSATION_ID("Conversation ID"),
    LINK_COUNT("Link Count"),
    GROUP_CHAT("Groupchat"),
    CAMPAIGN("Campaign"),
    MUTED("Muted"),
    ADMIN("Admin"),
    FOLDER("Folder"),
    HOURS_MUTED("Hours Muted"),
    CONVERSATION_COUNT("Conversation Count"),
    UNREAD_MARKER_SHOWN("Unread Marker Shown"),
    SCROLL_DISTANCE("Scroll Distance"),
    ON_LAST_PAGE("On Last Page"),
    HAS_UNREAD_MESSAGES("Has Unread Messages"),
    AVATAR_CHANGED("Avatar Changed"),
    FORCED("Forced"),
    NEEDS_DOWNLOAD("Needs Download"),
    FILE_SIZE("File Size"),
    FILE_ID("File ID"),
    VIDEO_LENGTH("Video Length"),
    VIDEO_POSITION("Video Position"),
    API_METHOD("API Method"),
    API_PATH("API Path"),
    API_QUERY("API Query"),
    API_LATENCY("API Latency");

    override fun toString() = identifier
}
