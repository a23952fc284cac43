/*
 * Lists the categories an analytics event can be filed under, each with a display identifier that
 * toString returns in place of the constant name.
 */
package ch.beekeeper.sdk.core.analytics

enum class EventType(val identifier: String) {
    UNDEFINED("Undefined"),
    PERFORMANCE_MEASUREMENT("Performance Measurement"),
    NAVIGATION("Navigation"),
    USER_SESSION("User Session"),
    POST("Post"),
    COMMENT("Comment"),
    LIKE("Like"),
    CHAT_SESSION("Chat Session"),
    CHAT_MESSAGE("Chat Message"),
    CHAT_CONVERSATION("Chat Conversation"),
    FILE("File"),
    MEDIA("Media"),
    PROFILE("Profile"),
    SPECIAL("Special");

    override fun toString() = identifier
}
