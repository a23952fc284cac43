/*
 * Covers the home screen after login: unread badges on the navigation tabs, the extension entries
 * in the More tab, the update prompt and how often it comes back, and an announcement page the app
 * must open. Each test changes the tenant data or calls the server as a user before or after
 * logging in. It then checks views, dialogs or started intents through AppHost and Robolectric
 * shadows.
 */
package ch.beekeeper.app

import android.app.Activity
import android.app.Dialog
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.AnnouncementActivity
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class HomeTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /** Whether the home tab at [index] (Streams, Chats, Notifications, More) shows its badge. */
    private fun badge(home: Activity, index: Int) =
        home.findViewById<ViewGroup>(R.id.nav_bar).getChildAt(index).findViewById<View>(R.id.badge).visibility == View.VISIBLE

    @Test
    fun aChatUnreadOnTheServerShowsABadgeOnTheChatsTab() {
        AppHost.start()
        // Anna has read everything before she logs in.
        val chats = JsonParser.parseString(server.callAs("anna", "GET", "conversations").second).asJsonArray.map { it.asJsonObject }
        // Marks every chat read and the notifications opened, so both badges start off and a later
        // badge can only come from the new message.
        chats.forEach { server.callAs("anna", "POST", "conversations/${it["id"].asInt}/read_all") }
        server.callAs("anna", "POST", "notifications/opened")
        val home = AppHost.logIn(server, "anna").get()
        AppHost.waitForText(home, "Welcome to the new intranet")
        assertFalse(badge(home, 1))
        assertFalse(badge(home, 2))

        // Finds the group's id by name; chats whose name is missing or a JSON null are skipped by
        // the isJsonPrimitive check.
        val group = chats.first { it["name"]?.takeIf { n -> n.isJsonPrimitive }?.asString == "Project Phoenix" }["id"].asInt
        server.callAs("clara", "POST", "conversations/$group/messages", """{"text":"Are you there?"}""")
        AppHost.waitFor { badge(home, 1).takeIf { it } }
        // The new chat message must raise the Chats badge only.
        assertFalse(badge(home, 2))
    }

    @Test
    fun theMoreTabListsTheNavigationExtensionsAndOpensOne() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()

        AppHost.tap(home, "More")
        AppHost.waitForText(home, "Employee handbook")
        assertTrue("Resources" in AppHost.shownTexts(home))
        AppHost.tap(home, "Employee handbook")

        val started = shadowOf(app).nextStartedActivity
        assertEquals(InternalBrowserActivity::class.java.name, started.component?.className)
        // The browser intent must carry exactly one extra, the page's Uri; single fails on none or
        // several.
        assertEquals(Uri.parse("https://handbook.example.com/"), started.extras!!.keySet().map { started.extras!!.get(it) }.single())
    }

    /**
     * Collects the text of every shown, non-empty TextView in the dialog's window, depth first
     * from the decor view, so a message is found whatever layout the dialog uses.
     */
    private fun texts(dialog: Dialog): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.isShown && view.text.isNotEmpty()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(dialog.window!!.decorView)
        return texts
    }

    @Test
    fun theUpgradePromptComesAtMostOnceADay() {
        val app = AppHost.start()
        synchronized(server.tenant) { server.tenant.update = "9.0" to "https://play.google.com/store/apps/details?id=ch.beekeeper.app" }
        // A release build prompts; the test's build is a debug build, which never does.
        app.config.isDebug = false
        AppHost.logIn(server, "anna")
        // Keeps the prompt so that later checks can tell a new prompt from it by identity.
        val prompt = AppHost.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertTrue("A new version of the app is available in the Play Store." in texts(prompt))

        // Started again the same day: no prompt.
        AppHost.open(HomeActivity::class.java, AppHost.launcher)
        // Waiting a second and idling gives the same-day start time to show a prompt; the latest
        // dialog staying the same object proves none came.
        Thread.sleep(1000)
        AppHost.idle()
        assertSame(prompt, ShadowDialog.getLatestDialog())

        // A day later it comes again.
        app.preferences.lastUpdatePopupTime -= 25 * 60 * 60 * 1000L
        // Moving the stored time back 25 hours, 90,000,000 ms, puts the last prompt more than a
        // day ago, so this start must prompt again.
        AppHost.open(HomeActivity::class.java, AppHost.launcher)
        val again = AppHost.waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== prompt && it.isShowing } }
        assertTrue("A new version of the app is available in the Play Store." in texts(again))
    }

    @Test
    fun anAnnouncementThatCantBeSkippedOpensItsPage() {
        val app = AppHost.start()
        val page = "${server.baseUrl}/announcements/summer"
        synchronized(server.tenant) { server.tenant.announcement = Triple("summer", page, false) }
        AppHost.logIn(server, "anna")

        // Each poll takes the next started intent, so intents for other screens are used up until
        // the announcement's arrives.
        val shown = AppHost.waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == AnnouncementActivity::class.java.name } }
        val announcement = AppHost.open(AnnouncementActivity::class.java, shown).get()
        // The announcement screen must load in its web view exactly the page the tenant names.
        assertEquals(page, shadowOf(announcement.findViewById<android.webkit.WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
