/*
 * Wraps a typing-status presence change whose payload is built once in init from the constructor
 * arguments and read back through getters. isValid accepts it only when all three string fields
 * are non-empty.
 */
package ch.beekeeper.sdk.core.dto

import ch.beekeeper.sdk.core.services.realtime.PresenceStateChange
import com.google.gson.annotations.SerializedName

class TypingNotification(userId: String, displayName: String, profile: String, isTyping: Boolean) : PresenceStateChange<TypingNotification.TypingNotificationData>(TYPE_TYPING_NOTIFICATION) {


    init {
        data = TypingNotificationData().apply {
            this.userId = userId
            this.displayName = displayName
            this.profile = profile
            this.isTyping = isTyping
        }
    }

    /**
     * Each getter falls back to an empty string or false when data is null, so callers never
     * receive null.
     */
    val userId: String
        get() = data?.userId ?: ""

    val displayName: String
        get() = data?.displayName ?: ""

    val username: String
        get() = data?.profile ?: ""

    val isTyping: Boolean
        get() = data?.isTyping ?: false

    /**
     * isTyping is not checked, so a notification with isTyping false is still valid when user id,
     * display name and profile are set.
     */
    override val isValid: Boolean
        get() = !data?.userId.isNullOrEmpty() && !data?.displayName.isNullOrEmpty() && !data?.profile.isNullOrEmpty()

    inner class TypingNotificationData {

        @SerializedName("user_id")
        var userId: String? = null

        @SerializedName("display_name")
        var displayName: String? = null

        var profile: String? = null

        @SerializedName("is_typing")
        var isTyping: Boolean = false

    }

    companion object {
        private const val TYPE_TYPING_NOTIFICATION = "typing_notification"
    }
}
