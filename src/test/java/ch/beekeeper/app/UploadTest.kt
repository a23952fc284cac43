package ch.beekeeper.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.Tenant
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UploadTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    @Test
    fun aPhotoPickedInTheComposerIsUploadedAndPostedWithThePost() {
        val app = AppHost.start()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
        val home = AppHost.logIn(server, "anna").get()
        AppHost.waitForText(home, "Welcome to the new intranet")
        home.findViewById<View>(R.id.floating_action_button).performClick()
        val composer = AppHost.open(StreamPostEditorActivity::class.java, AppHost.waitFor { shadowOf(app).nextStartedActivity }).get()
        composer.findViewById<EditText>(R.id.beekeeper_stream_addpost_text).setText("Our new office")

        composer.findViewById<View>(R.id.beekeeper_stream_addpost_addpicture).performClick()
        AppHost.idle()
        // The system's picker hands back the file the user chose.
        val picker = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, picker.action)
        val photo = File(app.cacheDir, "office.png").apply { writeBytes(png(60, 20)) }
        shadowOf(composer).receiveResult(picker, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))

        val uploaded = AppHost.waitFor(20) { data { files.values.firstOrNull { it.usageType == "attachment_image" } } }
        assertEquals(listOf(60, 20), listOf(uploaded.width, uploaded.height))
        AppHost.waitFor { AppHost.tap(composer, "Save").let { composer.isFinishing.takeIf { it } } }

        val post = data { posts.values.single { it.text == "Our new office" } }
        assertEquals(listOf(uploaded), data { post.media })
    }
}
