/*
 * Tests comments under a post as anna: editing and deleting her own comment, liking someone
 * else's, keeping an unsent draft across leaving the post, and translating a German comment. Tests
 * add data through the server's API or directly in its tenant, then open the post with AppHost.
 * They find comment rows in the recycler list and check the outcome both in the tenant and on
 * screen.
 */
package ch.beekeeper.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.CommentEditorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.server.Tenant

@RunWith(RobolectricTestRunner::class)
class CommentsTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Runs read on the server's tenant while holding its lock. Tests also use it to add data.
     */
    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    /** The shown row of the comment with [text], scrolling the list down to it as a user does. */
    private fun row(screen: Activity, text: String): View {
        // A RecyclerView keeps views only for rows near the screen, so a row further down is
        // reached by scrolling.
        val list = screen.findViewById<RecyclerView>(R.id.beekeeper_stream_comments_list)
        // Each try looks for the text among the attached children. When none match, it scrolls 200
        // pixels down and yields null, so waitFor tries again.
        return AppHost.waitFor {
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.comment_text)?.text?.toString() == text }
                ?: null.also { list.scrollBy(0, 200) }
        }
    }

    @Test
    fun theAuthorEditsAndThenDeletesTheOwnComment() {
        val app = AppHost.start()
        // The comment is posted before login with a typo, so the edit has something to correct.
        server.callAs("anna", "POST", "posts/103/comments", """{"text":"Se you all there"}""")
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Welcome to the new intranet").get()

        row(screen, "Se you all there").findViewById<View>(R.id.comment_action).performClick()
        AppHost.tapInDialog("Edit")
        // The app started the editor, so its intent is taken from the app's next started activity
        // and the editor is built from it.
        val editor = AppHost.open(CommentEditorActivity::class.java, shadowOf(app).nextStartedActivity).get()
        editor.findViewById<EditText>(R.id.edit_text).setText("See you all there")
        AppHost.tap(editor, "Save")

        // The editor finishing shows the save has gone through. Only after that is the tenant
        // checked.
        AppHost.waitFor { editor.isFinishing.takeIf { it } }
        // Exactly one comment by anna, carrying the new text, shows the edit changed the comment
        // rather than adding a second one.
        assertEquals(listOf("See you all there"), data { comments.values.filter { it.userId == userByName("anna").id }.map { it.text } })
        row(screen, "See you all there").findViewById<View>(R.id.comment_action).performClick()
        AppHost.tapInDialog("Delete")
        // Delete asks for confirmation, which is answered with Yes.
        AppHost.tapInDialog("Yes")

        // The comment stays in the tenant with its deleted flag set, so single still finds it.
        AppHost.waitFor { data { comments.values.single { it.text == "See you all there" }.deleted }.takeIf { it } }
        AppHost.waitFor { AppHost.shownTexts(screen).takeIf { "See you all there" !in it } }
    }

    @Test
    fun aLikedCommentCountsTheLikeOnTheServerAndOnScreen() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Welcome to the new intranet").get()

        row(screen, "Looks great!").findViewById<View>(R.id.comment_like_button).performClick()

        // anna's id is read once, outside the polling, and reused on every try.
        val anna = data { userByName("anna").id }
        AppHost.waitFor { data { anna in comments.values.single { it.text == "Looks great!" }.likes }.takeIf { it } }
        // The row is looked up again on each try, because the list may rebind its view after the
        // like.
        AppHost.waitFor { row(screen, "Looks great!").findViewById<TextView>(R.id.comment_like_counter).text.toString().takeIf { it == "1 like" } }
        assertEquals("Unlike", row(screen, "Looks great!").findViewById<TextView>(R.id.comment_like_button).text.toString())
    }

    @Test
    fun aCommentDraftIsKeptWhenTheUserLeavesThePostAndComesBack() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna")
        val first = AppHost.openPost(home.get(), "Welcome to the new intranet")
        AppHost.waitForText(first.get(), "Say hello below!")
        first.get().findViewById<EditText>(R.id.beekeeper_stream_comments_addcomment).setText("Half a tho")
        first.get().onBackPressed()
        // Drives the first screen through pause, stop and destroy, so that any draft saving tied
        // to these steps runs before the post is opened again.
        first.pause().stop().destroy()
        AppHost.idle()

        val again = AppHost.openPost(home.get(), "Welcome to the new intranet").get()

        assertEquals("Half a tho", again.findViewById<EditText>(R.id.beekeeper_stream_comments_addcomment).text.toString())
        // The draft stays on the device: no comment with its text exists on the server.
        assertFalse(data { comments.values.any { it.text == "Half a tho" } })
    }

    @Test
    fun aCommentInAnotherLanguageIsShownTranslated() {
        AppHost.start()
        // Ben's comment is added directly to the tenant with its language set to de.
        data { addComment(post(103), userByName("ben"), "Ich komme gern", null).language = "de" }
        val screen = AppHost.openPost(AppHost.logIn(server, "anna").get(), "Welcome to the new intranet").get()

        // Scrolls the list until the comment is on screen, so the translation link can be found.
        row(screen, "Ich komme gern")
        AppHost.tap(screen, AppHost.waitForText(screen, "Deutsch → English"))

        AppHost.waitForText(screen, "[en] Ich komme gern")
    }
}
