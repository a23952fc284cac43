package ch.beekeeper.app

import android.widget.EditText
import android.widget.ImageButton
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StreamPostTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun aPostTappedInTheFeedShowsItsCommentsAndTakesANewOne() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")
        AppHost.waitForText(home.get(), "Welcome to the new intranet")

        // The feed's copy of a post counts as fresh for a few seconds, and the post screen loads
        // the comments with the post only once it is outdated: the user reads the feed first.
        Thread.sleep(Post().maxAge.toMilliseconds + 100)
        AppHost.tap(home.get(), "Welcome to the new intranet")
        val post = AppHost.open(StreamPostActivity::class.java, shadowOf(app).nextStartedActivity).get()
        AppHost.waitForText(post, "Say hello below!")

        // Going to the comment field scrolls down to the last comment.
        val field = post.findViewById<EditText>(R.id.beekeeper_stream_comments_addcomment)
        field.requestFocus()
        AppHost.waitForText(post, "Looks great!")
        field.setText("Hello from the test")
        post.findViewById<ImageButton>(R.id.beekeeper_stream_comments_addcomment_button).performClick()

        AppHost.waitFor { server.callAs("anna", "GET", "posts/103/comments").second.takeIf { "Hello from the test" in it } }
        AppHost.waitForText(post, "Hello from the test")
        assertEquals("", field.text.toString())
    }
}
