/*
 * Builds and posts Android system notifications for one push notification category, and shows the
 * small service that receives Firebase messages and passes them on to a payload handler.
 * PushNotificationPublisher.publish takes every pending notification in a category, keeps the ones
 * that share the given notification id, and turns them into one notification. It picks a
 * messaging, big-text or inbox style, loads a round remote avatar through Glide, and on Android N
 * and later also posts a group summary. When nothing matches the id, it cancels that notification
 * instead. The constructor's four dependencies can be supplied by the injection adapter below.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build

import androidx.annotation.WorkerThread
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.GROUP_ALERT_CHILDREN

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.authentication.AccountManagerHelper
import ch.beekeeper.sdk.ui.utils.glide.RoundImageTransformation

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import java.io.IOException
import java.util.concurrent.ExecutionException

import javax.inject.Inject

/**
 * Each instance keeps its own NotificationManager handle and sender cache. It is open, and so is
 * publish, so subclasses can override it.
 */
open class PushNotificationPublisher @Inject constructor(
    private val context: Context,
    private val credentials: BeekeeperCredentials,
    private val beekeeperColors: BeekeeperColors,
    private val iconRes: Int,
) {

    private val notificationManager: NotificationManager =
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val senderCache = PersonCache()

    /**
     * Call this off the main thread: getLargeIcon blocks on a Glide download before the
     * notification is posted.
     */
    @WorkerThread
    open fun publish(category: PushNotificationCategory,
                allCategoryNotifications: List<PushNotificationDTO>,
                notificationId: Int,
                onlyAlertOnce: Boolean) {

        // The category list can hold entries for several notification ids, but only the ones for
        // this id are shown in this notification.
        val notifications = allCategoryNotifications.filter { it.notificationId == notificationId }

        // If the category has no notifications left at all, its group summary is removed, even
        // when this id had nothing to show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && allCategoryNotifications.isEmpty()) {
            category.summaryNotificationId?.let { summaryNotificationId ->
                notificationManager.cancel(summaryNotificationId)
            }
        }

        // The newest entry, which is last in the list, supplies the timestamp, groupUri and
        // content text. If the filtered list is empty, the run block below cancels this id.
        notifications.lastOrNull()?.let { lastNotification ->
            val count = notifications.size
            val title = PushNotificationHelper.findTitle(context, lastNotification.title, category, count)
            // If any message cannot be formatted, here or inside the style branches, the non-local
            // return ends publish without posting or cancelling anything.
            val contentText = lastNotification.getFormattedMessage(context) ?: return
            val launchIntent = Intent(context, HomeActivity::class.java).apply {
                data = PushNotificationHelper.findUriForNotifications(notifications)
                flags = FLAG_ACTIVITY_CLEAR_TOP
                // The id is passed as an extra, keyed with the dismiss receiver's class name, so
                // the opened activity knows which notification was tapped.
                putExtra("ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver.notificationId", notificationId)
            }
            // Using notificationId as the request code keeps one PendingIntent per notification.
            // FLAG_UPDATE_CURRENT then replaces its data and extras on every repost.
            val mainPendingIntent =
                PendingIntent.getActivity(context, notificationId, launchIntent, FLAG_UPDATE_CURRENT)
            // Messaging-style categories list one message per sender. Otherwise a count of 1 uses
            // BigTextStyle, and a count of 3 uses InboxStyle with three lines.
            val stylized: NotificationCompat.Style = if (category.usesMessagingStyle) {
                var builder = NotificationCompat.MessagingStyle("")
                    .setConversationTitle(title)
                for (notification in notifications) {
                    val sender = notification.sender.orEmpty()
                    // A null sender becomes an empty key before the Person lookup.
                    val person = senderCache.getPerson(sender)
                    builder = builder.addMessage(notification.getShortMessage(context) ?: return, notification.created.time, person)
                }
                builder
            } else if (count == 1) {
                NotificationCompat.BigTextStyle()
                    .setBigContentTitle(title)
                    .bigText(notifications.first().getShortMessage(context) ?: return)
            } else {
                var style = NotificationCompat.InboxStyle().setBigContentTitle(title)
                for (notification in notifications) {
                    val message = notification.getFormattedMessage(context) ?: return
                    style = style.addLine(message)
                }
                style
            }

            val avatarUri = PushNotificationHelper.findAvatarUriForNotifications(notifications)
            // The bundled icon is the fallback large icon. It is always used for the summary,
            // which never loads a remote image.
            val avatarBitmap = BitmapFactory.decodeResource(context.resources, iconRes)
            val remoteImage = getLargeIcon(context, avatarUri)
            var builder = NotificationCompat.Builder(context, category.notificationChannel)
                .setStyle(stylized)
                .setAutoCancel(true)
                .setWhen(lastNotification.created.time)
                .setShowWhen(true)
                .setContentIntent(mainPendingIntent)
                .setDeleteIntent(getDismissIntent(notificationId))
                .setContentTitle(title)
                .setContentText(contentText)
                .setTicker(contentText)
                .setColor(beekeeperColors.link)
                .setNumber(count)
                .setSmallIcon(R.drawable.beekeeper_ic_notification_small)
                .setLargeIcon(remoteImage ?: avatarBitmap)
                .setLights(beekeeperColors.link, 500, 2000)
                .setOnlyAlertOnce(onlyAlertOnce)
            // Sound and vibration defaults are set only when the caller allows re-alerting.
            if (!onlyAlertOnce) {
                builder = builder.setDefaults(Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE)
            }
            builder = builder.setCategory(category.androidNotificationCategory)
                .setGroup(category.key)
            // With GROUP_ALERT_CHILDREN, only child notifications sound or vibrate, and the
            // summary stays silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                builder.setGroupAlertBehavior(GROUP_ALERT_CHILDREN)
            }
            val notification = builder.build()
            notificationManager.notify(notificationId, notification)

            // The summary is posted after the child and only when the category defines a summary
            // id. It opens the group's URI instead of the individual notification's URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                category.summaryNotificationId?.let { summaryNotificationId ->
                    val summaryIntent = Intent(context, HomeActivity::class.java).apply {
                        data = lastNotification.groupUri
                        flags = FLAG_ACTIVITY_CLEAR_TOP
                    }
                    val summaryPendingIntent =
                        PendingIntent.getActivity(context, summaryNotificationId, summaryIntent, FLAG_UPDATE_CURRENT)
                    val summaryNotification = NotificationCompat.Builder(context, category.notificationChannel)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.beekeeper_ic_notification_small)
                        .setLargeIcon(avatarBitmap)
                        .setColor(beekeeperColors.link)
                        .setContentIntent(summaryPendingIntent)
                        .setLights(beekeeperColors.link, 500, 2000)
                        .setCategory(category.androidNotificationCategory)
                        .setGroup(category.key)
                        .setGroupSummary(true)
                        .setGroupAlertBehavior(GROUP_ALERT_CHILDREN)
                        .build()
                    notificationManager.notify(summaryNotificationId, summaryNotification)
                }
            }
        } ?: run {
            notificationManager.cancel(notificationId)
        }
    }

    /**
     * Returns null when there is no avatar URI, no usable credentials, or the load fails. Because
     * && binds tighter than ||, loadCredentials is called only when the in-memory token or public
     * id is missing.
     */
    private fun getLargeIcon(context: Context, avatarUri: Uri?): Bitmap? {
        return avatarUri?.let {
            // do not fetch remote image if there are no credentials
            if (credentials.hasToken() && credentials.hasTokenPublicId() || AccountManagerHelper.loadCredentials(context, credentials)) {
                try {
                    // Calling get() blocks until Glide delivers a bitmap of LARGE_ICON_SIZE by
                    // LARGE_ICON_SIZE, rounded by RoundImageTransformation.
                    GlideUtils.loadUrl(Glide.with(context), it, credentials)
                        .asBitmap()
                        .transform(RoundImageTransformation(context))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .into(LARGE_ICON_SIZE, LARGE_ICON_SIZE)
                        .get()
                } catch (e: ExecutionException) {
                    // A failure caused by an IOException is dropped without logging. Any other
                    // cause is logged, and the notification falls back to the bundled icon.
                    if (e.cause !is IOException) {
                        logException(e)
                    } // else: ignore, bitmap was not fetched
                    null
                } catch (e: Exception) {
                    logException(e)
                    null
                }
            } else {
                null
            }
        }
    }

    /**
     * The broadcast uses notificationId as its request code, so each notification gets its own
     * delete intent, which is refreshed on every repost.
     */
    private fun getDismissIntent(notificationId: Int): PendingIntent {
        val intent = PushNotificationDismissReceiver.getDismissIntent(context, notificationId)
        return PendingIntent.getBroadcast(context.applicationContext,
            notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }

    companion object {
        /**
         * Width and height, in pixels, requested for the remote avatar bitmap.
         */
        private const val LARGE_ICON_SIZE = 150
    }
}
