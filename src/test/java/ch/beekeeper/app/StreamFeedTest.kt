/*
 * Checks the home feed and the stream screens against the test server: likes, paging to older
 * posts, label filters, switching streams and the notification toggle. Tests either change tenant
 * data under its lock before logging in, or act in the UI and then poll the server's data under
 * the same lock until the effect shows. The post helper maps a shown title back to its enclosing
 * PostView, so that post's own buttons can be clicked.
 */
package ch.beekeeper.app

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamDetailsActivity
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity
import ch.beekeeper.sdk.ui.customviews.PostView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class StreamFeedTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server
    /**
     * Read through the rule on each access, like server, so it is always this test's tenant.
     */
    private val tenant get() = server.tenant

    /** The shown post whose title is [title]. */
    private fun post(activity: Activity, title: String): PostView {
        val found = ArrayList<View>()
        // findViewsWithText matches any text containing the title, ignoring case, and also returns
        // hidden views, hence the isShown filter. first throws if none of the matches is shown.
        activity.window.decorView.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT)
        var view = found.first { it.isShown }
        // Climbs the parents up to the PostView. Once a parent is no longer a View, the cast
        // throws.
        while (view !is PostView) view = view.parent as View
        return view
    }

    @Test
    fun aPostLikedInTheFeedCountsTheLikeOnTheServer() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        AppHost.waitForText(home, "Welcome to the new intranet")
        assertTrue("2 likes" in AppHost.shownTexts(home))

        post(home, "Welcome to the new intranet").findViewById<View>(R.id.stream_post_like_button).performClick()

        // Waits until post 103's likes hold the user's id. takeIf turns false into null, so
        // waitFor keeps polling.
        AppHost.waitFor { synchronized(tenant) { tenant.posts[103]!!.likes.contains(tenant.userByName("anna").id).takeIf { it } } }
        AppHost.waitForText(home, "3 likes")
    }

    @Test
    fun theFeedPagesToOlderPosts() {
        AppHost.start()
        synchronized(tenant) {
            val news = tenant.stream(101)
            val anna = tenant.userByName("anna")
            for (i in 1..25) {
                // Post i is dated the current time, rounded down to whole seconds, minus 10 + i
                // days. Post 1 is therefore 11 days old and post 25, 35 days old, making post 25
                // the oldest of the archive.
                tenant.addPost(news, anna, "Archive post $i", "From the archive", emptyList(), emptyList(), emptyList(), null,
                    Date(System.currentTimeMillis() / 1000 * 1000 - (10L + i) * 24 * 3600 * 1000))
            }
        }
        val home = AppHost.logIn(server, "anna").get()
        AppHost.waitForText(home, "Welcome to the new intranet")
        val list = home.findViewById<RecyclerView>(R.id.stream_list)

        // The first page has 20 posts; scrolling to its end loads the rest.
        AppHost.waitFor {
            // Each attempt scrolls to the current last item, which moves further down once a page
            // has loaded, until "Archive post 25" is shown.
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            AppHost.shownTexts(home).firstOrNull { it == "Archive post 25" }
        }
    }

    @Test
    fun aHighlightedLabelShowsOnlyThePostsWithIt() {
        val app = AppHost.start()
        // The label is highlighted on stream 101 before login, so the feed offers it once shown.
        synchronized(tenant) { tenant.stream(101).highlightedLabels += "finance" }
        val home = AppHost.logIn(server, "anna").get()
        AppHost.waitForText(home, "finance")

        AppHost.tap(home, "finance")
        val started = shadowOf(app).nextStartedActivity
        val filtered = AppHost.open(StreamFilteredByLabelActivity::class.java, started).get()
        AppHost.waitForText(filtered, "Quarterly results")
        // Only posts with the finance label may be listed; the other seeded titles must be absent.
        assertFalse(AppHost.shownTexts(filtered).any { "Welcome to the new intranet" in it || "Summer party" in it || "Holiday schedule" in it })
    }

    @Test
    fun theStreamSelectorSwitchesTheFeedToTheChosenStream() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")
        AppHost.waitForText(home.get(), "Welcome to the new intranet")

        // The selector is started for a result, and its result is handed back to the home screen
        // through receiveResult.
        home.get().findViewById<View>(R.id.streams_stream_selector).performClick()
        AppHost.idle()
        val request = shadowOf(app).nextStartedActivity
        val selector = AppHost.open(StreamSelectorActivity::class.java, request).get()
        AppHost.waitForText(selector, "Team Lounge")
        AppHost.tap(selector, "Team Lounge")
        assertTrue(selector.isFinishing)
        shadowOf(home.get()).receiveResult(request, shadowOf(selector).resultCode, shadowOf(selector).resultIntent)
        AppHost.idle()

        AppHost.waitForText(home.get(), "Anyone up for lunch at noon?")
        // After the switch, the first stream's name and its posts are no longer shown.
        assertFalse(AppHost.shownTexts(home.get()).any { "Company News" in it || "Holiday schedule" in it })
    }

    @Test
    fun theStreamDetailsToggleTheSubscriptionOnTheServer() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        AppHost.tap(home, AppHost.waitForText(home, "Official news from the management"))
        val details = AppHost.open(StreamDetailsActivity::class.java, shadowOf(app).nextStartedActivity).get()
        // The details screen first shows the subscription as On.
        AppHost.waitFor { AppHost.shownTexts(details).firstOrNull { it == "On" } }

        AppHost.tap(details, "Notifications")

        // Tapping Notifications must remove the user's id from stream 101's subscribers on the
        // server before the screen shows Off.
        AppHost.waitFor { synchronized(tenant) { (tenant.userByName("anna").id !in tenant.stream(101).subscribers).takeIf { it } } }
        AppHost.waitFor { AppHost.shownTexts(details).firstOrNull { it == "Off" } }
    }
}
