/*
 * Checks photo, video and avatar uploads from the composer and the profile editor end to end
 * against the test server. Each test picks a file with composeWith or pick. It then waits, reading
 * server data under the tenant's lock through data, until the server has stored the file or the
 * composer has marked it failed. Last, it saves and checks the post's media or the user's avatar.
 * Saving is retried until the screen is finishing, and the upload waits pass an explicit limit to
 * waitFor.
 */
package ch.beekeeper.app

import android.app.NotificationManager
import android.content.Context
import android.view.View
import android.widget.EditText
import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import ch.beekeeper.sdk.ui.activities.ProfileEditorActivity
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import ch.beekeeper.sdk.ui.customviews.ComposerThumbnailView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.Tenant

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Runs read with the tenant as receiver while holding its lock, and returns the result. Short
     * reads and writes of server data thus stay synchronized.
     */
    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    @Test
    fun aPhotoPickedInTheComposerIsUploadedAndPostedWithThePost() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        // A 60 by 20 PNG; the stored file's width and height are compared with these numbers
        // below.
        val composer = home.composeWith("office.png", png(60, 20))
        composer.findViewById<EditText>(R.id.beekeeper_stream_addpost_text).setText("Our new office")

        // Polls until the server holds a file stored as an image attachment.
        val uploaded = AppHost.waitFor(20) { data { files.values.firstOrNull { it.usageType == "attachment_image" } } }
        assertEquals(listOf(60, 20), listOf(uploaded.width, uploaded.height))
        // The Save tap is repeated until the composer is finishing. A tap that does not finish it
        // makes the block return null.
        AppHost.waitFor { AppHost.tap(composer, "Save").let { composer.isFinishing.takeIf { it } } }

        val post = data { posts.values.single { it.text == "Our new office" } }
        // The post's media must be exactly the uploaded file.
        assertEquals(listOf(uploaded), data { post.media })
    }

    @Test
    fun aVideoPickedInTheComposerIsUploadedWithItsTokenAndPosted() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        // 4096 bytes counting 0 to 255 over and over, since toByte wraps. The server's copy must
        // keep that size.
        val composer = home.composeWith("clip.mp4", ByteArray(4096) { it.toByte() })
        composer.findViewById<EditText>(R.id.beekeeper_stream_addpost_text).setText("Our team video")

        val video = AppHost.waitFor(30) { data { files.values.firstOrNull { it.usageType == "attachment_video" } } }
        assertEquals(4096, video.bytes.size)

        // Its notification leads back to this post's composer.
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // Finds the notification by its title extra; android.title is the key Notification stores
        // the title under.
        val uploaded = AppHost.waitFor { notifications.allNotifications.firstOrNull { it.extras.getCharSequence("android.title") == "Video uploaded" } }
        // Opening the home screen with the notification's saved intent must start the composer
        // again.
        val tapped = AppHost.open(HomeActivity::class.java, shadowOf(uploaded.contentIntent).savedIntent)
        val reopened = AppHost.waitFor { shadowOf(tapped.get()).nextStartedActivity }
        assertEquals(StreamPostEditorActivity::class.java.name, reopened.component?.className)
        val streamIdExtra = "ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.streamId"
        // The defaults differ (0 and -1), so a missing extra on either side fails the comparison.
        assertEquals(composer.intent.getIntExtra(streamIdExtra, 0), reopened.getIntExtra(streamIdExtra, -1))
        AppHost.waitFor { AppHost.tap(composer, "Save").let { composer.isFinishing.takeIf { it } } }

        assertEquals(listOf(video), data { posts.values.single { it.text == "Our team video" }.media })
    }

    @Test
    fun aVideoThatTheStorageRefusesIsMarkedFailedAndLeftOutOfThePost() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        // Storage refuses uploads from here on. This comes after login and before the pick.
        data { storageOutage = true }
        val composer = home.composeWith("refused.mp4", ByteArray(2048))
        composer.findViewById<EditText>(R.id.beekeeper_stream_addpost_text).setText("With a refused video")
        AppHost.waitFor(30) {
            // The composer's first thumbnail must reach FAILED_VIDEO. A null wrapper or another
            // state keeps the wait going.
            composer.shown(ComposerThumbnailView::class.java).firstOrNull()?.takeIf { it.mediumWrapper?.state == MediumWrapper.State.FAILED_VIDEO }
        }

        AppHost.waitFor { AppHost.tap(composer, "Save").let { composer.isFinishing.takeIf { it } } }
        // The refused video is left out, so the post has no media.
        assertEquals(emptyList<Any>(), data { posts.values.single { it.text == "With a refused video" }.media })
    }

    @Test
    fun anAvatarPickedInTheProfileEditorBecomesTheUsersAvatar() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        // The editor is reached from the profile notification, through the profile screen it
        // starts, then the editor that screen starts.
        AppHost.tap(home, "Notifications")
        AppHost.scrollTo(home, "Welcome! Complete your profile")
        AppHost.tap(home, "Welcome! Complete your profile")
        AppHost.open(ProfileActivity::class.java, AppHost.waitFor { shadowOf(app).nextStartedActivity })
        val editor = AppHost.open(ProfileEditorActivity::class.java, AppHost.waitFor { shadowOf(app).nextStartedActivity }).get()

        editor.pick(R.id.profile_avatar_overlay, "me.png", png(80, 80))
        // Polls until the server holds a file stored with the avatar usage type.
        val avatar = AppHost.waitFor(20) { data { files.values.firstOrNull { it.usageType == "avatar" } } }
        // The user taps done once the editor no longer shows the upload in progress.
        AppHost.waitFor { editor.findViewById<View>(R.id.avatar_progress).takeIf { !it.isShown } }
        // Done is clicked through the menu until the editor is finishing.
        AppHost.waitFor { shadowOf(editor).clickMenuItem(R.id.menubtn_done).let { editor.isFinishing.takeIf { it } } }

        // The user's avatar becomes the stored file's url.
        assertEquals(avatar.url, data { userByName("anna").avatar })
    }

    @Test
    fun aPickedFileThatIsNoPictureIsMarkedFailedAndLeftOutOfThePost() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        // Plain text bytes named as a PNG. The composer must mark the file FAILED_IMAGE and show
        // Failed.
        val composer = home.composeWith("broken.png", "not a picture".toByteArray())
        composer.findViewById<EditText>(R.id.beekeeper_stream_addpost_text).setText("With a broken photo")
        AppHost.waitFor(20) {
            composer.shown(ComposerThumbnailView::class.java).firstOrNull()?.takeIf { it.mediumWrapper?.state == MediumWrapper.State.FAILED_IMAGE }
        }
        AppHost.waitForText(composer, "Failed")

        AppHost.waitFor { AppHost.tap(composer, "Save").let { composer.isFinishing.takeIf { it } } }

        assertEquals(emptyList<Any>(), data { posts.values.single { it.text == "With a broken photo" }.media })
        // No file with that name reaches the server.
        assertFalse(data { files.values.any { it.name == "broken.png" } })
    }
}
