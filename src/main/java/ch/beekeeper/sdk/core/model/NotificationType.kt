/*
 * Enum of notification event types matched against the server's type string, with UNKNOWN for any
 * string not listed.
 */
package ch.beekeeper.sdk.core.model

enum class NotificationType(val type: String) {
    COMMENTED_ON_YOUR_POST("commented_on_your_post"),
    LIKED_YOUR_POST("liked_your_post"),
    ALSO_COMMENTED_ON_POST("also_commented_on_post"),
    LIKED_YOUR_COMMENT("liked_your_comment"),
    NEW_POST("new_post"),
    URI("uri"),
    UNKNOWN("");

    companion object {
        /**
         * The match is case-sensitive, so "New_Post" or a null type returns UNKNOWN rather than
         * NEW_POST.
         */
        fun parse(type: String?): NotificationType {
            var notificationType: NotificationType? = null
            for (t in values()) {
                if (t.type == type) {
                    notificationType = t
                    break
                }
            }
            return notificationType ?: UNKNOWN
        }
    }
}
