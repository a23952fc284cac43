/*
 * Converts a payload keyed by data_type into the generic key set that
 * PushNotificationPayloadParser reads. An UNKNOWN data type passes the map through unchanged.
 * Known types get a category key, a uri built from their ids and a fixed group uri. The result is
 * null when a required id is missing or not an integer, or when the type has no uri or group uri.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import ch.beekeeper.sdk.core.model.NotificationDataType
import kotlin.text.toIntOrNull

object PushNotificationPayloadTransformer {

    private const val KEY_DATA_TYPE = "data_type"
    private const val KEY_DATA_ID = "data_id"
    private const val KEY_TICKET_ID = "ticket_id"
    private const val KEY_POST_ID = "post_id"
    private const val KEY_TITLE = "title"
    private const val KEY_MESSAGE = "message"
    private const val KEY_TEXT = "text"
    private const val KEY_SENDER = "sender"
    private const val KEY_AVATAR_URL = "avatar"
    private const val KEY_ACTION = "action"

    /**
     * For example, a POST payload with post_id "42" and only text "Hi" becomes category STREAMS,
     * message "Hi", uri "/posts/42" and group uri "/notifications".
     */
    fun toGenericPayload(data: Map<String, String?>): Map<String, String?>? {
        val dataType = NotificationDataType.parse(data[KEY_DATA_TYPE])

        if (dataType == NotificationDataType.UNKNOWN) {
            return data
        }

        // Because of the early returns inside this map, a null uri or group uri makes the whole
        // result null instead of a map holding null.
        return mapOf(
            PushNotificationPayloadParser.KEY_CATEGORY to getCategory(dataType),
            PushNotificationPayloadParser.KEY_MESSAGE to getMessage(data),
            PushNotificationPayloadParser.KEY_URI to (getUri(dataType, data) ?: return null),
            PushNotificationPayloadParser.KEY_GROUP_URI to (getGroupUri(dataType) ?: return null),
            PushNotificationPayloadParser.KEY_TITLE to getTitle(data),
            PushNotificationPayloadParser.KEY_SENDER to getSender(data),
            PushNotificationPayloadParser.KEY_AVATAR_URL to getAvatarUrl(data)
        )
    }

    /**
     * The returned value is the category's key string, which is the form
     * PushNotificationCategory.parse reads back in the parser.
     */
    private fun getCategory(dataType: NotificationDataType): String {
        return when (dataType) {
            NotificationDataType.POST, NotificationDataType.COMMENT -> PushNotificationCategory.STREAMS
            NotificationDataType.CONVERSATION -> PushNotificationCategory.CONVERSATIONS
            NotificationDataType.ZENDESK -> PushNotificationCategory.ZENDESK
            else -> PushNotificationCategory.OTHER
        }.key
    }

    private fun getTitle(data: Map<String, String?>): String? {
        return data[KEY_TITLE]
    }

    private fun getMessage(data: Map<String, String?>): String? {
        // message is preferred, and text is used only when message is absent or null.
        return data[KEY_MESSAGE] ?: data[KEY_TEXT]
    }

    private fun getUri(dataType: NotificationDataType, data: Map<String, String?>): String? {
        return when (dataType) {
            // toIntOrNull turns an id such as "12a" into null, which makes the whole transform
            // return null; ZENDESK ticket ids and CONTROL actions are inserted as text without
            // this check.
            NotificationDataType.CONVERSATION -> "/conversations/${data[KEY_DATA_ID]?.toIntOrNull() ?: return null}"
            NotificationDataType.POST -> "/posts/${data[KEY_POST_ID]?.toIntOrNull() ?: return null}"
            // A comment needs both ids; for example, post_id "5" and data_id "9" give
            // "/posts/5/comments/9".
            NotificationDataType.COMMENT -> "/posts/${data[KEY_POST_ID]?.toIntOrNull() ?: return null}/comments/${
                data[KEY_DATA_ID]?.toIntOrNull() ?: return null
            }"
            NotificationDataType.ZENDESK -> "/zendesk/${data[KEY_TICKET_ID] ?: return null}"
            NotificationDataType.CONTROL -> "/action/${data[KEY_ACTION] ?: return null}"
            else -> null
        }
    }

    /**
     * Types not listed here, CONTROL included, get null, so toGenericPayload returns null for them
     * even when getUri built a uri.
     */
    private fun getGroupUri(dataType: NotificationDataType): String? {
        return when (dataType) {
            NotificationDataType.POST, NotificationDataType.COMMENT -> "/notifications"
            NotificationDataType.CONVERSATION -> "/conversations"
            NotificationDataType.ZENDESK -> "/support"
            else -> null
        }
    }

    private fun getSender(data: Map<String, String?>): String? {
        return data[KEY_SENDER]
    }

    private fun getAvatarUrl(data: Map<String, String?>): String? {
        return data[KEY_AVATAR_URL]
    }
}
