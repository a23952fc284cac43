/*
 * Drives the notifications tab end to end against the server from StandInServerRule. Each test
 * starts the app, logs in as anna, opens the tab by its label and acts on what it shows. It then
 * checks either the activity the app started or the notifications the tenant has stored. Every
 * read or write of server.tenant happens inside synchronized on that object, so the test never
 * sees it half-changed by another holder of that monitor. The tab helper finds the fragment's view
 * so that toolbar menus and lists can be reached by id.
 */
package ch.beekeeper.app

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class NotificationsTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun aTappedNotificationOpensThePostItIsAbout() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")

        AppHost.tap(home.get(), "Notifications")
        AppHost.tap(home.get(), AppHost.waitForText(home.get(), "Clara Rossi commented on your post"))

        // Robolectric's nextStartedActivity pops the oldest queued start, so the first non-null
        // value is the start the tap caused. Its extras carry post 103 under the key the post
        // screen reads.
        val started = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(StreamPostActivity::class.java.name, started.component?.className)
        assertEquals(103, started.getIntExtra("ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity.postId", 0))
    }

    @Test
    fun openingANotificationMarksItOpenedOnTheServerAndFollowsItsLink() {
        val app = AppHost.start()
        // The notification is added before logging in, so it is already in the first list the app
        // loads. Its uri "/profiles/ben" is what should lead to ProfileActivity with the profile
        // name "ben".
        val notification = synchronized(server.tenant) {
            server.tenant.notify(server.tenant.userByName("anna"), null, "uri", "", 0, 0, "Meet Ben, our new colleague", uri = "/profiles/ben")
        }
        val home = AppHost.logIn(server, "anna")

        AppHost.tap(home.get(), "Notifications")
        AppHost.tap(home.get(), AppHost.waitForText(home.get(), "Meet Ben, our new colleague"))

        val started = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(ProfileActivity::class.java.name, started.component?.className)
        assertEquals("ben", started.getStringExtra("ch.beekeeper.sdk.ui.activities.ProfileActivity.profileName"))
        // The flag is polled because the server may learn of the opening only after the activity
        // starts. takeIf turns false into null, so the wait lasts until opened becomes true.
        AppHost.waitFor { synchronized(server.tenant) { notification.opened.takeIf { it } } }
    }

    @Test
    fun markAllOpenedFromTheMenuMarksEveryNotificationOnTheServer() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna")
        AppHost.tap(home.get(), "Notifications")
        AppHost.waitForText(home.get(), "Clara Rossi commented on your post")

        // The action is invoked through the toolbar's menu rather than by a view click. It asks
        // for confirmation, which the positive button of the latest dialog gives.
        tab(home.get()).findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menubtn_mark_all_read, 0)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        AppHost.waitForText(home.get(), "All notifications marked as read")
        // Only anna's notifications are checked, since the tenant's others belong to other users
        // and her request does not cover them.
        val anna = server.accounts.first { it.username == "anna" }.id
        assertTrue(synchronized(server.tenant) { server.tenant.notifications.values.filter { it.userId == anna }.all { it.opened } })
    }

    @Test
    fun aListLongerThanAPageLoadsTheNextPageAtItsEnd() {
        AppHost.start()
        synchronized(server.tenant) {
            val anna = server.tenant.userByName("anna")
            // Adds twenty reminders dated 10 to 29 days back. For example, day 29 lies 29 ×
            // 86,400,000 ms before now, which makes it the oldest entry and so the last one the
            // list reaches.
            for (day in 10..29) {
                server.tenant.notify(anna, null, "uri", "", 0, 0, "Reminder of day $day", Date(System.currentTimeMillis() - day * 86_400_000L), "/streams")
            }
        }
        val home = AppHost.logIn(server, "anna")
        AppHost.tap(home.get(), "Notifications")
        AppHost.waitForText(home.get(), "Clara Rossi commented on your post")

        val list = tab(home.get()).findViewById<RecyclerView>(R.id.items_list)
        // Each attempt scrolls to the current last item, since itemCount grows as further pages
        // arrive. The wait ends once the oldest reminder is on screen.
        AppHost.waitFor {
            list.scrollToPosition(list.adapter!!.itemCount - 1)
            AppHost.shownTexts(home.get()).firstOrNull { it == "Reminder of day 29" }
        }
    }

    /**
     * single() fails the test if the home activity holds no NotificationsFragment or more than
     * one. The view exists only after the tab has been opened.
     */
    private fun tab(home: HomeActivity): View =
        home.supportFragmentManager.fragments.filterIsInstance<NotificationsFragment>().single().view!!
}
