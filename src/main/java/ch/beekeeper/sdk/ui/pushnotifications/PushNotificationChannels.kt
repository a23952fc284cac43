/*
 * Registers the app's three notification channels with the system on Android O and later, each
 * with default importance, lights in the main color, vibration and the same lockscreen visibility.
 * The channel ids are the strings that PushNotificationCategory returns as notificationChannel, so
 * notifications posted for a category land in the matching channel. On O and later, setup has to
 * run before such notifications are posted.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.annotation.RequiresApi
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.color

object PushNotificationChannels {

    const val CHANNEL_ID_STREAMS = "streams"
    const val CHANNEL_ID_CONVERSATIONS = "conversations"
    const val CHANNEL_ID_OTHER = "other"

    fun setup(context: Context) {
        // Below O, channels do not exist, so setup does nothing there.
        if (SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Calling createNotificationChannel again for an existing id does not reset the user's
            // settings for that channel, so setup can run on every start.
            notificationManager.createNotificationChannel(createStreamChannel(context))
            notificationManager.createNotificationChannel(createConversationChannel(context))
            notificationManager.createNotificationChannel(createOtherChannel(context))
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createStreamChannel(context: Context): NotificationChannel {
        return with(
            NotificationChannel(
                CHANNEL_ID_STREAMS,
                context.getString(R.string.title_notification_settings_stream),
                NotificationManager.IMPORTANCE_DEFAULT
            )
        ) {
            enableLights(true)
            enableVibration(true)
            lightColor = context.color(R.color.main)
            lockscreenVisibility = 0

            // with returns the lambda's last expression, so this hands back the configured
            // channel.
            this
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createConversationChannel(context: Context): NotificationChannel {
        return with(NotificationChannel(
            CHANNEL_ID_CONVERSATIONS,
            context.getString(R.string.title_notification_settings_chats),
            NotificationManager.IMPORTANCE_DEFAULT)
        ) {
            enableLights(true)
            enableVibration(true)
            lightColor = context.color(R.color.main)
            lockscreenVisibility = 0

            this
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private fun createOtherChannel(context: Context): NotificationChannel {
        return with(NotificationChannel(
            CHANNEL_ID_OTHER,
            context.getString(R.string.title_notification_settings_other),
            NotificationManager.IMPORTANCE_DEFAULT)
        ) {
            enableLights(true)
            enableVibration(true)
            lightColor = context.color(R.color.main)
            lockscreenVisibility = 0

            this
        }
    }

}
