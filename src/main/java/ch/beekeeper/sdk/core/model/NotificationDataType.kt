/*
 * Enum of notification data types, parsed from the raw string by exact match with an UNKNOWN
 * fallback.
 */
package ch.beekeeper.sdk.core.model

enum class NotificationDataType(val type: String) {
    POST("post"),
    COMMENT("comment"),
    CONVERSATION("conversation"),
    ZENDESK("zendesk"),
    CONTROL("control"),
    UNKNOWN("");

    companion object {
        /**
         * Of these results, only POST and COMMENT lead Notification.url to build a path.
         */
        fun parse(type: String?): NotificationDataType {
            var dataType: NotificationDataType? = null
            for (t in values()) {
                if (t.type == type) {
                    dataType = t
                    break
                }
            }
            return dataType ?: UNKNOWN
        }
    }
}
