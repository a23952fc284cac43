/*
 * Covers the post composer reached from the streams tab: a full post with title, text, a label and
 * a poll; a draft that outlives the screen; and refusal of a post without text. openComposer taps
 * the floating button and builds the editor from the intent the app started. The test passes the
 * poll editor's result back to the composer itself. Results are checked in the server's tenant
 * under its lock.
 */
package ch.beekeeper.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.PollEditorActivity
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.server.Tenant

@RunWith(RobolectricTestRunner::class)
class ComposerTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    /** The streams tab's compose button, tapped once the tab shows its stream. */
    private fun openComposer(home: HomeActivity): ActivityController<StreamPostEditorActivity> {
        // Waiting for a known post makes sure the stream has loaded before the button is tapped.
        AppHost.waitForText(home, "Welcome to the new intranet")
        home.findViewById<View>(R.id.floating_action_button).performClick()
        // The intent the button started is polled for until it appears, and the editor is built
        // from it.
        return AppHost.open(StreamPostEditorActivity::class.java, AppHost.waitFor { shadowOf(AppHost.app).nextStartedActivity })
    }

    private fun Activity.field(id: Int) = findViewById<EditText>(id)

    @Test
    fun aPostWithTitleLabelAndPollIsPostedAndShownInTheFeed() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        val composer = openComposer(home).get()
        composer.field(R.id.beekeeper_stream_addpost_title).setText("Team day")
        composer.field(R.id.beekeeper_stream_addpost_text).setText("Where shall we go?")
        // The trailing comma ends the label, so outing is stored as a label without the comma.
        composer.field(R.id.beekeeper_stream_label_input).setText("outing,")

        composer.findViewById<View>(R.id.beekeeper_stream_addpost_addpoll).performClick()
        // The poll editor is started for a result. Its intent is kept so the result can be
        // delivered back later.
        val request = shadowOf(AppHost.app).nextStartedActivity
        val pollEditor = AppHost.open(PollEditorActivity::class.java, request).get()
        val options = pollEditor.findViewById<RecyclerView>(R.id.poll_editor_options_list)
        // The first two option rows get Lake and Mountains. Idling after each lets the editor take
        // in the text.
        for ((row, text) in listOf("Lake", "Mountains").withIndex()) {
            options.getChildAt(row).findViewById<EditText>(R.id.beekeeper_poll_option_text).setText(text)
            AppHost.idle()
        }
        // Going back sets the poll editor's result, which the next line hands to the composer,
        // since Robolectric does not pass results between activities.
        pollEditor.onBackPressed()
        shadowOf(composer).receiveResult(request, shadowOf(pollEditor).resultCode, shadowOf(pollEditor).resultIntent)
        // Mountains showing in the composer confirms the poll has arrived.
        AppHost.waitForText(composer, "Mountains")
        AppHost.tap(composer, "Save")

        // Polls the tenant until a post titled Team day exists, then returns it.
        val post = AppHost.waitFor { data { posts.values.firstOrNull { it.title == "Team day" } } }
        data {
            // Text, labels and poll options are compared as one list. The options must come back
            // in the order they were typed.
            assertEquals(listOf("Where shall we go?", "outing", "Lake", "Mountains"),
                listOf(post.text) + post.labels + post.options.map { it.text })
        }
        AppHost.waitFor { composer.isFinishing.takeIf { it } }
        // The new post must also be reachable in the home feed.
        AppHost.scrollTo(home, "Team day")
    }

    @Test
    fun theComposerKeepsItsDraftWhenTheUserLeavesAndComesBack() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        val first = openComposer(home)
        first.get().field(R.id.beekeeper_stream_addpost_title).setText("Half-written")
        first.get().field(R.id.beekeeper_stream_addpost_text).setText("To be continued")
        // The composer is closed through its lifecycle without saving, as when the user leaves it.
        first.pause().stop().destroy()
        AppHost.idle()

        val again = openComposer(home).get()

        assertEquals("Half-written", again.field(R.id.beekeeper_stream_addpost_title).text.toString())
        assertEquals("To be continued", again.field(R.id.beekeeper_stream_addpost_text).text.toString())
    }

    @Test
    fun aPostWithATitleButNoTextIsNotSent() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        val composer = openComposer(home).get()
        composer.field(R.id.beekeeper_stream_addpost_title).setText("Only a title")

        AppHost.tap(composer, "Save")

        // The validation message shows in the composer, the composer stays open, and no post
        // reaches the server.
        AppHost.waitForText(composer, "Please enter some text for your post.")
        assertFalse(composer.isFinishing)
        assertFalse(data { posts.values.any { it.title == "Only a title" } })
    }
}
