/*
 * Builds a PushNotificationDTO from a flat string map keyed by the constants below.
 * PushNotificationPayloadTransformer uses the same constants when it produces a generic payload.
 * Each text field is read directly, so a missing key yields null. The category is always derived,
 * because PushNotificationCategory.parse also receives a null value.
 */
package ch.beekeeper.sdk.ui.pushnotifications

/**
 * Parses model objects from push notification payload
 */
object PushNotificationPayloadParser {

    /**
     * These keys are public so the transformer can emit maps in exactly the shape this parser
     * reads.
     */
    const val KEY_CATEGORY = "category"
    const val KEY_GROUP_URI = "group_uri"
    const val KEY_URI = "uri"
    const val KEY_MESSAGE = "message"
    const val KEY_SENDER = "sender"
    const val KEY_TITLE = "title"
    const val KEY_AVATAR_URL = "avatar"

    fun parse(payload: Map<String, String?>): PushNotificationDTO {
        val category = parseCategory(payload)
        val groupUri = parseGroupUri(payload)
        val uri =  parseUri(payload)
        val message = parsePushMessage(payload)
        val title = parsePushTitle(payload)
        val sender = parseSender(payload)
        val avatarUrl = parseAvatarUrl(payload)
        // The arguments before avatarUrl are positional, so their order must match the DTO
        // constructor's parameter order.
        return PushNotificationDTO(category, uri, title, message, sender, groupUri, avatarUrl = avatarUrl)
    }

    private fun parseCategory(payload: Map<String, String?>): PushNotificationCategory {
        return PushNotificationCategory.parse(payload[KEY_CATEGORY])
    }

    private fun parseGroupUri(payload: Map<String, String?>): String? {
        return payload[KEY_GROUP_URI]
    }

    private fun parseUri(payload: Map<String, String?>): String? {
        return payload[KEY_URI]
    }

    private fun parsePushMessage(payload: Map<String, String?>): String? {
        return payload[KEY_MESSAGE]
    }

    private fun parsePushTitle(payload: Map<String, String?>): String? {
        return payload[KEY_TITLE]
    }

    private fun parseSender(payload: Map<String, String?>): String? {
        return payload[KEY_SENDER]
    }

    private fun parseAvatarUrl(payload: Map<String, String?>): String? {
        return payload[KEY_AVATAR_URL]
    }
}
