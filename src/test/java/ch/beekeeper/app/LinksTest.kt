/*
 * Checks where tapped links lead: a profile link on the tenant opens the profile screen, another
 * tenant page opens in the in-app browser, and a foreign page goes out as an ACTION_VIEW intent. A
 * deep link must open the chat it names. The post text is rewritten on the server before login, so
 * the home stream shows all three links. The in-app browser is then driven through the JavaScript
 * interface registered on its web view, as a page would call it.
 */
package ch.beekeeper.app

import android.app.Activity
import android.content.Intent
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.webkit.WebView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.webviews.BeekeeperBridge
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Taps the link to [url] in the shown text that holds it, as a finger on the link does.
     */
    private fun tapLink(activity: Activity, url: String) {
        val view = AppHost.waitForTextView(activity, url)
        val text = view.text as Spanned
        // Exactly one span must be a URLSpan with this url: single throws otherwise, and a
        // ClickableSpan of another class fails the cast.
        text.getSpans(0, text.length, ClickableSpan::class.java).single { (it as URLSpan).url == url }.onClick(view)
        // Idling lets the click's effects run before the caller reads the started intent.
        AppHost.idle()
    }

    @Test
    fun linksInAPostOpenTheirScreenInTheAppTenantPagesInItsBrowserAndForeignPagesOutside() {
        val profile = "${server.baseUrl}/profiles/ben"
        val rules = "${server.baseUrl}/fairplay"
        server.callAs("anna", "PUT", "posts/103", """{"title":"Welcome","text":"Ask $profile, read $rules or see https://example.org/map"}""")
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        AppHost.waitForText(home, "https://example.org/map")

        tapLink(home, profile)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(ProfileActivity::class.java.name, opened.component?.className)

        // The tenant's page talks to the app through the bridge, as its script does.
        tapLink(home, rules)
        val browser = AppHost.open(InternalBrowserActivity::class.java, shadowOf(app).nextStartedActivity).get()
        val bridge = shadowOf(browser.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("BeekeeperBridge") as BeekeeperBridge
        // The bridge must hand the page the app's current token.
        assertEquals(app.credentials.token, bridge.get("auth.token"))
        bridge.set("ui.title", """{"value":"Our rules"}""")
        AppHost.idle()
        // Setting ui.title must change the browser's title, and page.close must finish the
        // browser.
        assertEquals("Our rules", browser.title.toString())
        bridge.call("page.close", "{}")
        AppHost.idle()
        assertTrue(browser.isFinishing)

        tapLink(home, "https://example.org/map")
        val outside = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, outside.action)
        // A foreign page leaves the app as a plain view intent that carries its URL as data.
        assertEquals("https://example.org/map", outside.dataString)
    }

    @Test
    fun aDeepLinkOpensTheChatItNames() {
        val app = AppHost.start()
        AppHost.logIn(server, "anna")

        AppHost.open(HomeActivity::class.java, Intent(Intent.ACTION_VIEW, android.net.Uri.parse("beekeeper://deep-link/conversations/123")))

        val opened = AppHost.waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component?.className == ConversationActivity::class.java.name } }
        // The default 0 makes a missing extra fail; the id must match the one in the deep link's
        // path.
        assertEquals(123, opened.getIntExtra("ch.beekeeper.sdk.ui.activities.ConversationActivity.conversationId", 0))
    }
}
