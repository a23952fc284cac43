/*
 * Holds one push notification's data and turns its raw strings into display values. The Uri
 * properties parse their string again on every access and yield null when it is absent.
 * getFormattedMessage builds on getShortMessage, which cuts long messages using a string-resource
 * template.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context
import android.net.Uri

import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R

import java.util.Date

data class PushNotificationDTO(
    val category: PushNotificationCategory = PushNotificationCategory.OTHER,
    private val url: String? = null,
    val title: String? = null,
    val message: String? = null,
    val sender: String? = null,
    private val groupUrl: String? = null,
    val created: Date = Date(),
    val notificationId: Int = 0,
    val avatarUrl: String? = null
) {

    val uri: Uri? get() = if (url != null) Uri.parse(url) else null

    val groupUri: Uri? get() = if (groupUrl != null) Uri.parse(groupUrl) else null

    val avatarUri: Uri? get() = if (avatarUrl != null) Uri.parse(avatarUrl) else null

    /**
     * When both sender and message exist, the pattern gets the sender and the shortened message.
     * The !! holds because message is non-null in that branch. Otherwise the short message is
     * returned alone, or null.
     */
    fun getFormattedMessage(context: Context): CharSequence? =
        if (sender != null && message != null) StringFormatter.format(
            context.getString(R.string.push_notification_message_pattern),
            sender, getShortMessage(context)!!
        ) else getShortMessage(context)

    fun getShortMessage(context: Context): String? =
        if (message != null) {
            // Example: a 200-character message keeps its first 180 characters, which are passed
            // into the truncation template. A message of exactly 180 characters is returned
            // unchanged.
            if (message.length > MAX_MESSAGE_LENGTH) {
                StringFormatter.format(
                    context.getString(R.string.template_message_truncation),
                    message.substring(0, MAX_MESSAGE_LENGTH)
                ).toString()
            } else {
                message
            }
        } else {
            null
        }

    companion object {
        private const val MAX_MESSAGE_LENGTH = 180
    }
}
