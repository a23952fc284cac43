/*
 * Maps push-notification category keys to the notification id, channel, summary id, Android
 * category, plural title resource and messaging-style flag used for that kind of notification.
 * Each constant overrides only what differs from the defaults declared below, and parse turns an
 * incoming key into a constant.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.app.Notification
import android.os.Build
import androidx.annotation.RequiresApi
import ch.beekeeper.sdk.ui.R

enum class PushNotificationCategory(val key: String) {

    STREAMS("streams") {
        override val notificationId: Int
            get() = -2
        override val notificationChannel: String
            get() = PushNotificationChannels.CHANNEL_ID_STREAMS
    },
    CONVERSATIONS("conversations") {
        // CONVERSATIONS has no fixed notification id; only its summary notification uses the fixed
        // id -4.
        override val notificationId: Int?
            get() = null

        override val summaryNotificationId: Int?
            get() = -4

        @get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override val androidNotificationCategory: String
            get() = Notification.CATEGORY_MESSAGE
        override val notificationChannel: String
            get() = PushNotificationChannels.CHANNEL_ID_CONVERSATIONS
        override val usesMessagingStyle: Boolean
            get() = true
        override val quantityStringRes: Int
            get() = R.plurals.title_new_messages
    },
    ZENDESK("zendesk") {
        override val notificationId: Int
            get() = -3
        // Zendesk notifications share the OTHER channel but keep their own id -3 and plural title.
        override val notificationChannel: String
            get() = PushNotificationChannels.CHANNEL_ID_OTHER
        override val quantityStringRes: Int
            get() = R.plurals.title_new_zendesk_response
    },
    OTHER("other") {
        override val notificationId: Int
            get() = -1
        override val notificationChannel: String
            get() = PushNotificationChannels.CHANNEL_ID_OTHER
    };

    abstract val notificationId: Int?
    abstract val notificationChannel: String
    open val summaryNotificationId: Int? = null

    /**
     * Requires Lollipop; every constant except CONVERSATIONS reports CATEGORY_SOCIAL.
     */
    @get:RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    open val androidNotificationCategory: String
        get() = Notification.CATEGORY_SOCIAL

    open val quantityStringRes: Int
        get() = R.plurals.title_new_notification

    open val usesMessagingStyle = false


    companion object {
        /**
         * Matching is exact and case-sensitive, so null or any unknown key, such as "Streams" or
         * "chat", falls back to OTHER.
         */
        fun parse(category: String?): PushNotificationCategory {
            for (c in values()) {
                if (c.key == category) return c
            }
            return OTHER
        }
    }

}
