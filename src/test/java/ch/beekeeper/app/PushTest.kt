/*
 * Feeds push messages to the app's PushNotificationService and checks what the system notification
 * manager and the launcher receive. The same comment payload is delivered three times: while home
 * is open, after home is stopped, and after the shown notification has been dismissed.
 * Robolectric's shadows expose the posted notifications, the broadcast intents and the pending
 * intents behind a tap or a dismissal, which the test opens or sends itself. shownText joins every
 * text field a notification style can carry, so a message is found whatever layout is used.
 */
package ch.beekeeper.app

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.os.Bundle
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Google's push service: it creates the app's messaging service and hands it a token or a message.
     */
    private fun pushService() = Robolectric.buildService(PushNotificationService::class.java).create().get()

    @Test
    fun aPushIsShownOutsideItsTabWithTheLauncherBadgeAndItsTapOpensThePostAndItsDismissalForgetsIt() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")
        val data = Bundle().apply {
            putString("data_type", "comment")
            putString("post_id", "103")
            putString("data_id", "113")
            putString("sender", "Clara Rossi")
            putString("message", "Count me in")
            putString("notifications", "2")
            putString("unread_messages", "1")
        }
        // The device's launcher takes badge counts.
        val badges = Intent("android.intent.action.BADGE_COUNT_UPDATE")
        // Registering a receiver for the badge action lets the package manager resolve that intent
        // to a launcher.
        shadowOf(app.packageManager).addResolveInfoForIntent(badges, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.example.launcher"; name = "BadgeReceiver" }
        })

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // The streams tab that the push is about is open: it isn't shown as a notification.
        pushService().onMessageReceived(RemoteMessage(data))
        AppHost.idle()
        assertTrue(shadowOf(manager).allNotifications.isEmpty())
        // The expected badge of 3 equals the payload's notifications 2 plus unread_messages 1.
        assertEquals(3, shadowOf(app).broadcastIntents.last { it.action == badges.action }.getIntExtra("badge_count", 0))

        // With home stopped, the same push is expected to appear as a notification.
        home.pause().stop()
        pushService().onMessageReceived(RemoteMessage(data))
        AppHost.idle()
        val shown = shadowOf(manager).allNotifications.single { "Count me in" in shownText(it) }
        // The notification's channel must exist, since on Android 8 and later every notification
        // names a channel.
        assertTrue(manager.getNotificationChannel(shown.channelId) != null)
        assertEquals("streams", shown.group)

        // savedIntent is the Intent inside the PendingIntent. Opening HomeActivity with it plays
        // the user's tap, after which home must start the post screen for post 103.
        val tapped = AppHost.open(HomeActivity::class.java, shadowOf(shown.contentIntent).savedIntent)
        val started = AppHost.waitFor { shadowOf(tapped.get()).nextStartedActivity }
        assertEquals(StreamPostActivity::class.java.name, started.component?.className)
        assertEquals(103, started.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId", 0))

        // Sending the delete intent tells the app the notification was dismissed. The next push
        // must then show "See you there" without bringing back "Count me in".
        shown.deleteIntent.send()
        AppHost.idle()
        pushService().onMessageReceived(RemoteMessage(Bundle(data).apply { putString("message", "See you there") }))
        AppHost.idle()
        val texts = shadowOf(manager).allNotifications.map { shownText(it) }
        assertTrue(texts.toString(), texts.none { "Count me in" in it } && texts.any { "See you there" in it })
    }

    /**
     * Collects the plain text, the expanded text and the lines of an inbox-style notification,
     * skips absent ones and joins them with newlines.
     */
    private fun shownText(notification: Notification): String = with(notification.extras) {
        listOfNotNull(getCharSequence("android.text"), getCharSequence("android.bigText"), *getCharSequenceArray("android.textLines").orEmpty()).joinToString("\n")
    }
}
