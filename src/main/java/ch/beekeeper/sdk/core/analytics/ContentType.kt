/*
 * Lists the kinds of content an analytics event concerns; toString returns the display identifier,
 * which EventProperties stores under the content type key.
 */
package ch.beekeeper.sdk.core.analytics

enum class ContentType(val identifier: String) {
    POST("Post"),
    COMMENT("Comment"),
    PROFILE("Profile"),
    CONVERSATION("Conversation"),
    MESSAGE("Message"),
    MESSAGE_INFO("Message Info"),
    USER("User"),
    FILE_ATTACHMENT("File Atachment"),
    STREAM("Stream"),
    STREAM_PICKER("Stream Picker"),
    VIDEO("Video");

    override fun toString() = identifier
}
