package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context
import android.net.Uri

import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.QuantityStrings

object PushNotificationHelper {

    /**
     * Deep link URI. If all notifications have the same [PushNotificationDTO.uri], we use that one.
     * Otherwise, we use [PushNotificationDTO.groupUri] if all notifications share it.
     */
    fun findUriForNotifications(notifications: List<PushNotificationDTO>): Uri? {
        // Example: uris [a, a] give a. Uris [a, b] sharing group g give g, and differing groups
        // give null. An empty list gives null, and a shared null uri falls through to groupUri.
        notifications.distinctBy { it.uri }.singleOrNull()?.uri?.let { return it }
        return notifications.map { it.groupUri }.distinct().singleOrNull()
    }

    fun findAvatarUriForNotifications(notifications: List<PushNotificationDTO>): Uri? {
        // Null unless every notification carries the same avatarUri.
        return notifications.distinctBy { it.avatarUri }.singleOrNull()?.avatarUri
    }

    /**
     * - If we have a title and only one notification, use the title
     * - If we have a title and several notifications, combine the title with the quantity string
     * - If we have no title, use the quantity string
     */
    fun findTitle(context: Context, title: CharSequence?, category: PushNotificationCategory, count: Int): CharSequence {
        return when {
            title != null && count == 1 -> title
            title != null -> StringFormatter.format(context.getString(R.string.push_notification_title_pattern), title, QuantityStrings.get(context, category.quantityStringRes, count))
            else -> QuantityStrings.get(context, category.quantityStringRes, count)
        }
    }

    fun findNotificationId(pushNotification: PushNotificationDTO, storedNotifications: List<PushNotificationDTO>): Int {
        // A fixed category id wins, so all notifications of that category share it. Example:
        // stored ids 2 and 5 with no matching uri give 6. An empty store gives 2, so this branch
        // never yields 1.
        return pushNotification.category.notificationId
            // Each notification for same uri should be grouped
                ?: storedNotifications
                    .firstOrNull { it.uri == pushNotification.uri }?.notificationId
                // Otherwise increase the latest notification id
                ?: (storedNotifications.maxByOrNull { it.notificationId }?.notificationId ?: 1) + 1
    }
}
