/*
 * Checks actions on a single post against the server's data: like, poll vote, subscription,
 * favourite, delete, report and translation. data runs a block with the tenant as receiver under
 * the tenant's lock, and the tests use it both to seed posts and comments and to read back the
 * server's state. Each test logs in and opens a post by its title with AppHost.openPost. Most then
 * drive the menu behind stream_post_action through tapInDialog and wait until the tenant reflects
 * the choice.
 */
package ch.beekeeper.app

import android.view.View
import ch.beekeeper.sdk.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.Tenant

@RunWith(RobolectricTestRunner::class)
class PostActionsTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * The lock is held only for the block. An object it returns, such as poll below, is read again
     * under a fresh lock each time.
     */
    private fun <T> data(read: Tenant.() -> T) = synchronized(server.tenant) { server.tenant.read() }

    @Test
    fun thePostScreenLikesVotesAndChangesSubscriptionAndFavourite() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Summer party").get()
        AppHost.waitForText(screen, "Saturday, June 21")
        // The poll object is kept, and each later data call reads its current likes, votes and
        // subscribers.
        val poll = data { posts.values.single { it.title == "Summer party" } }
        val anna = data { userByName("anna").id }

        AppHost.tap(screen, "Like")
        AppHost.waitFor { data { anna in poll.likes }.takeIf { it } }
        AppHost.waitForText(screen, "1 like")

        AppHost.tap(screen, "Saturday, June 21")
        // The tapped option is the second one, so the vote stored for anna must equal the id of
        // options[1].
        AppHost.waitFor { data { poll.votes[anna] == poll.options[1].id }.takeIf { it } }
        AppHost.waitForText(screen, "1 vote")

        screen.findViewById<View>(R.id.stream_post_action).performClick()
        AppHost.tapInDialog("Turn off notifications")
        // Turning off notifications must remove anna from the post's subscribers.
        AppHost.waitFor { data { anna !in poll.subscribers }.takeIf { it } }

        screen.findViewById<View>(R.id.stream_post_action).performClick()
        // The favourite action sits one level down, under "Admin actions".
        AppHost.tapInDialog("Admin actions")
        AppHost.tapInDialog("Add to favorites")
        AppHost.waitFor { data { anna in poll.favorites }.takeIf { it } }
        AppHost.waitForText(screen, "Post added to favorites")
    }

    @Test
    fun theAuthorDeletesTheOwnPostAndTheScreenCloses() {
        AppHost.start()
        // The post is created through the server's API as anna, which makes her its author with
        // access to Delete.
        server.callAs("anna", "POST", "streams/101/posts", """{"title":"Typo post","text":"To be deleted"}""")
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Typo post").get()

        screen.findViewById<View>(R.id.stream_post_action).performClick()
        AppHost.tapInDialog("Delete")
        AppHost.tapInDialog("Yes")

        AppHost.waitFor { screen.isFinishing.takeIf { it } }
        // The post must be marked deleted, not removed, since single() still has to find it by
        // title.
        assertTrue(data { posts.values.single { it.title == "Typo post" }.deleted })
    }

    @Test
    fun aReportedPostSaysSoAndACommentTheUserReportedShowsReportedInItsMenu() {
        AppHost.start()
        // Seeds a comment by david on post 103 and adds ben to its reporters, so that comment
        // should show "Reported" in ben's menu.
        data { addComment(post(103), userByName("david"), "Already reported", null).reporters += userByName("ben").id }
        val screen = AppHost.openPost(AppHost.logIn(server, "ben").get(), "Welcome to the new intranet").get()

        screen.findViewById<View>(R.id.stream_post_action).performClick()
        AppHost.tapInDialog("Report post")
        AppHost.tapInDialog("Yes")
        AppHost.waitForText(screen, "The post was reported.")
        assertTrue(data { userByName("ben").id in post(103).reporters })

        AppHost.scrollTo(screen, "Already reported")
        // Walks up from the comment's text view through its parents until one contains a
        // comment_action view, and clicks that view.
        generateSequence<View>(AppHost.waitForTextView(screen, "Already reported")) { it.parent as? View }
            .firstNotNullOf { it.findViewById<View>(R.id.comment_action) }.performClick()
        AppHost.tapInDialog("Reported")
    }

    @Test
    fun aPostInAnotherLanguageIsShownTranslated() {
        AppHost.start()
        data {
            // Clara's post is marked as German, so the screen should offer the "Deutsch → English"
            // translation.
            addPost(stream(101), userByName("clara"), "Sommerfest", "Wir feiern im Garten", emptyList(), emptyList(), emptyList(), null)
                .language = "de"
        }
        val home = AppHost.logIn(server, "anna")
        val screen = AppHost.openPost(home.get(), "Sommerfest").get()

        AppHost.tap(screen, AppHost.waitForText(screen, "Deutsch → English"))

        AppHost.waitForText(screen, "[en] Wir feiern im Garten")
        // After translating, only the "[en]" title may remain, so the original title must not
        // appear anywhere on screen.
        assertEquals(listOf("[en] Sommerfest"), AppHost.shownTexts(screen).filter { "Sommerfest" in it })
    }
}
