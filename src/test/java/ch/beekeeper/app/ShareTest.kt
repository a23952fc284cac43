/*
 * Checks that text another app shares with the app's share targets ends up in the chat or post
 * composer the user picks. The share helper sends an ACTION_SEND intent to a named alias of the
 * main activity and opens the picker that the home screen starts. It then taps the wanted entry
 * and hands the picker's result back to the home screen by hand, after which the home screen
 * starts the target screen. A separate case shows that a multi-file share carrying no files starts
 * no picker.
 */
package ch.beekeeper.app

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.widget.EditText
import android.widget.ImageButton
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.activities.ConversationShareActivity
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Another app shares [text] with the app's share target [alias]; the app asks the user to pick
     * where it goes with [picker], and the user taps [target] there.
     */
    private fun <T : Activity> share(alias: String, text: String, picker: Class<T>, target: String) {
        val app = AppHost.start()
        AppHost.logIn(server, "anna")
        // The component name joins the main activity's class name and the alias, and that is what
        // selects the share target.
        val shared = Intent(Intent.ACTION_SEND).setComponent(ComponentName(app, "ch.beekeeper.app.MainActivity.$alias"))
            .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        val home = AppHost.open(HomeActivity::class.java, shared).get()
        // The home screen starts the picker for a result. This intent is kept so the result can be
        // delivered against it.
        val request = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        val pick = AppHost.open(picker, request).get()
        AppHost.tap(pick, AppHost.waitForText(pick, target))
        // Tapping an entry must finish the picker, which fixes its result code and result intent.
        assertEquals(true, pick.isFinishing)
        // Robolectric does not deliver activity results by itself, so the picker's result is
        // passed to the home screen here.
        shadowOf(home).receiveResult(request, shadowOf(pick).resultCode, shadowOf(pick).resultIntent)
        AppHost.idle()
    }

    @Test
    fun textSharedToAChatIsSentInTheChatPickedForIt() {
        share("SendToConversation", "https://example.com/report", ConversationShareActivity::class.java, "Ben Meier")

        // The home screen then starts the chat with the shared text already in its message field.
        val chat = AppHost.openStarted(ConversationActivity::class.java)
        val field = chat.findViewById<EditText>(R.id.beekeeper_messages_addmessage)
        assertEquals("https://example.com/report", field.text.toString())
        chat.findViewById<ImageButton>(R.id.beekeeper_messages_addmessage_button).performClick()

        // Reads the conversation as the other member until the server returns the sent message.
        AppHost.waitFor { server.callAs("ben", "GET", "conversations/123/messages").second.takeIf { "https://example.com/report" in it } }
        AppHost.waitForText(chat, "https://example.com/report")
    }

    @Test
    fun aShareOfFilesThatCarriesNoneOpensNoPicker() {
        val app = AppHost.start()
        AppHost.logIn(server, "anna")
        // Drains the intents started during login, so the final check sees only what the share
        // starts. The loop ends when nextStartedActivity returns null.
        while (shadowOf(app).nextStartedActivity != null) Unit
        // No EXTRA_STREAM is set, so the share carries no files.
        val shared = Intent(Intent.ACTION_SEND_MULTIPLE).setComponent(ComponentName(app, "ch.beekeeper.app.MainActivity.CreatePost"))
            .setType("image/*")

        val home = AppHost.open(HomeActivity::class.java, shared).get()

        // Waiting for the feed gives the home screen time to handle the share before checking that
        // it started nothing.
        AppHost.waitForText(home, "Welcome to the new intranet")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun textSharedToAPostOpensTheComposerOfThePickedStreamWithIt() {
        share("CreatePost", "Our new brochure", StreamSelectorActivity::class.java, "Team Lounge")

        val editor = AppHost.openStarted(StreamPostEditorActivity::class.java)
        // The picked stream reaches the editor as an intent extra: picking Team Lounge must give
        // id 102. The default of 0 fails the check if the extra is missing.
        assertEquals(102, editor.intent.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.streamId", 0))
        assertEquals("Our new brochure", editor.findViewById<EditText>(R.id.beekeeper_stream_addpost_text).text.toString())
    }
}
