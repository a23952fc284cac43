/*
 * Checks that the likes counts under a post and under one of its comments open lists of who liked
 * them. Before login another user likes the comment through the server. The test then opens the
 * post, taps each count, opens the started likes screen from its intent and compares the names it
 * shows, in order, with the known users.
 */
package ch.beekeeper.app

import android.widget.EditText
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamCommentLikesActivity
import ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LikesTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server
    /**
     * Known display names; filtering shown texts through this list drops labels and keeps just the
     * likers in screen order.
     */
    private val people = listOf("Anna Keller", "Ben Meier", "Clara Rossi", "David Chen")

    @Test
    fun theLikesCountsOfAPostAndOfACommentListWhoLikedThem() {
        val comment = JsonParser.parseString(server.callAs("anna", "GET", "posts/103/comments").second).asJsonArray
            .map { it.asJsonObject }.first { it["text"].asString == "Looks great!" }
        server.callAs("david", "POST", "comments/${comment["id"].asInt}/like")
        val app = AppHost.start()
        val post = AppHost.openPost(AppHost.logIn(server, "anna").get(), "Welcome to the new intranet").get()
        AppHost.waitForText(post, "Say hello below!")

        AppHost.tap(post, "2 likes")
        val postLikes = AppHost.open(StreamPostLikesActivity::class.java, shadowOf(app).nextStartedActivity)
        AppHost.waitForText(postLikes.get(), "Clara Rossi")
        assertEquals(listOf("Ben Meier", "Clara Rossi"), AppHost.shownTexts(postLikes.get()).filter { it in people })
        postLikes.get().onBackPressed()
        // The back press only asks the screen to finish; the controller's pause, stop and destroy
        // run the rest of its lifecycle, so the post screen is in front again.
        postLikes.pause().stop().destroy()

        post.findViewById<EditText>(R.id.beekeeper_stream_comments_addcomment).requestFocus()
        AppHost.waitForText(post, "Looks great!")
        AppHost.tap(post, "1 like")
        val commentLikes = AppHost.open(StreamCommentLikesActivity::class.java, shadowOf(app).nextStartedActivity).get()
        AppHost.waitForText(commentLikes, "David Chen")
        // Only the user who liked the comment before login is listed.
        assertEquals(listOf("David Chen"), AppHost.shownTexts(commentLikes).filter { it in people })
    }
}
