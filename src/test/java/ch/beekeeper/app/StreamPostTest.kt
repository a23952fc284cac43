/*
 * Opens a single post, either by tapping it in the feed or by its id, and checks its comments and
 * its not-found message. The comment test sends a comment from the post screen and polls the
 * server's comments until the new one is there. It then checks that the screen shows the comment
 * and that the input field was emptied.
 */
package ch.beekeeper.app

import android.widget.EditText
import android.widget.ImageButton
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StreamPostTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun aPostTappedInTheFeedShowsItsCommentsAndTakesANewOne() {
        AppHost.start()
        val post = AppHost.openPost(AppHost.logIn(server, "anna").get(), "Welcome to the new intranet").get()
        AppHost.waitForText(post, "Say hello below!")

        // Going to the comment field scrolls down to the last comment.
        val field = post.findViewById<EditText>(R.id.beekeeper_stream_comments_addcomment)
        field.requestFocus()
        // The last comment is only found once focusing the field has brought it into view.
        AppHost.waitForText(post, "Looks great!")
        field.setText("Hello from the test")
        post.findViewById<ImageButton>(R.id.beekeeper_stream_comments_addcomment_button).performClick()

        AppHost.waitFor { server.callAs("anna", "GET", "posts/103/comments").second.takeIf { "Hello from the test" in it } }
        AppHost.waitForText(post, "Hello from the test")
        // A successful send leaves the comment field empty.
        assertEquals("", field.text.toString())
    }

    @Test
    fun aPostThatNoLongerExistsSaysSo() {
        val app = AppHost.start()
        AppHost.logIn(server, "anna")

        // The intent builder takes the post id; no post with id 999 exists here, so the screen
        // must show its not-found text.
        val post = AppHost.open(StreamPostActivity::class.java, StreamPostActivity.IntentBuilder(app, 999).build()).get()

        AppHost.waitForText(post, "This post does not exist or was deleted.")
    }
}
