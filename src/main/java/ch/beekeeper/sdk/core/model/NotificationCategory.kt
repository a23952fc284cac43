/*
 * Maps a notification's category string to an enum constant by exact, case-sensitive match, with
 * UNKNOWN for anything else.
 */
package ch.beekeeper.sdk.core.model

enum class NotificationCategory(val type: String) {
    INFO("info"), UNKNOWN("");

    companion object {
        /**
         * Linear scan over values(), where null matches nothing and so yields UNKNOWN.
         */
        fun parse(type: String?): NotificationCategory {
            var category: NotificationCategory? = null
            for (c in values()) {
                if (c.type == type) {
                    category = c
                    break
                }
            }
            return category ?: UNKNOWN
        }
    }
}
