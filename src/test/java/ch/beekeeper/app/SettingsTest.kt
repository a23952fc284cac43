/*
 * Drives the settings and support screens reached from the More tab. It checks either what they
 * change on the test server or the intents they start. The password tests fill the change-password
 * dialog through changePassword and then read the password stored in the tenant. The page and
 * feedback tests take the next started intent from Robolectric's shadow of the application and
 * inspect it. Where needed, they open that intent as an activity to read its WebView's last loaded
 * URL and headers. Tenant data is changed under the tenant's lock, before the screen that reads it
 * is opened.
 */
package ch.beekeeper.app

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity
import ch.beekeeper.sdk.ui.activities.SettingsActivity
import ch.beekeeper.sdk.ui.activities.SupportActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun theRightOldPasswordChangesThePasswordOnTheServer() {
        AppHost.start()
        // Logs in, then opens settings through the More tab's drawer entry. The returned activity
        // is the one changePassword taps in.
        val settings = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), SettingsActivity::class.java, R.id.drawer_settings)

        changePassword(settings, "anna-pass", "new-secret")

        AppHost.waitForText(settings, "Your password was changed.")
        // The server holds the new password only if the request reached it together with the right
        // old password.
        assertEquals("new-secret", synchronized(server.tenant) { server.tenant.userByName("anna").password })
    }

    @Test
    fun aWrongOldPasswordShowsTheServersAnswer() {
        AppHost.start()
        val settings = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), SettingsActivity::class.java, R.id.drawer_settings)

        val dialog = changePassword(settings, "guessed", "new-secret")

        // The dialog stays open and shows the server's error text. The block yields null until the
        // text matches, so waitFor keeps polling while the answer is pending.
        AppHost.waitFor { dialog.findViewById<TextView>(R.id.password_error)!!.text.toString().takeIf { it == "The current password is wrong" } }
        assertTrue(dialog.isShowing)
        // A refused change leaves the stored password as it was.
        assertEquals("anna-pass", synchronized(server.tenant) { server.tenant.userByName("anna").password })
    }

    @Test
    fun theNotificationSettingsPageOpensTheTenantsPage() {
        val app = AppHost.start()
        val settings = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), SettingsActivity::class.java, R.id.drawer_settings)

        AppHost.tap(settings, "Notification settings")

        // Under Robolectric the tap only records the started intent. Opening it here creates the
        // activity, so its WebView can be inspected.
        val page = AppHost.open(NotificationSettingsActivity::class.java, shadowOf(app).nextStartedActivity).get()
        val webView = shadowOf(page.findViewById<WebView>(R.id.web_view))
        // The page URL carries a URL-encoded exit_url parameter. The load also sends the stored
        // token as an Authorization header.
        assertEquals("${server.baseUrl}/mobile/settings/notifications?exit_url=beekeeper%3A%2F%2Fclose_webview", webView.lastLoadedUrl)
        assertEquals("Token ${app.credentials.token}", webView.lastAdditionalHttpHeaders["Authorization"])
    }

    @Test
    fun theSupportPagesOpenInTheInternalBrowserFromTheTenant() {
        val app = AppHost.start()
        val support = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), SupportActivity::class.java, R.id.drawer_support)

        // Each button must start the internal browser on the tenant's page for its path, with
        // format=html, and titled with the button's label. nextStartedActivity consumes each
        // intent, so every pass sees only its own tap.
        for ((button, path) in listOf("Fair play rules" to "/fairplay", "Terms of service" to "/terms-of-service", "Privacy policy" to "/privacy-policy")) {
            AppHost.tap(support, button)
            val started = shadowOf(app).nextStartedActivity
            assertEquals(InternalBrowserActivity::class.java.name, started.component?.className)
            val browser = AppHost.open(InternalBrowserActivity::class.java, started).get()
            assertEquals("${server.baseUrl}$path?format=html", shadowOf(browser.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
            assertEquals(button, browser.title.toString())
        }
    }

    @Test
    fun feedbackIsWrittenAsAnEmailToTheTenantsSupport() {
        val app = AppHost.start()
        val support = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), SupportActivity::class.java, R.id.drawer_support)

        AppHost.tap(support, "Send feedback")

        // Without the helpdesk flag, feedback is a chooser wrapping an ACTION_SENDTO email to the
        // tenant's support address.
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        assertEquals(listOf("support@dev-tenant.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
    }

    @Test
    fun withTheHelpdeskOnFeedbackGoesToTheHelpdesk() {
        val app = AppHost.start()
        // The flag is set before the support screen is opened, so that screen reads it.
        synchronized(server.tenant) { server.tenant.featureFlags["zendesk_on_mobile"] = true }
        val support = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), SupportActivity::class.java, R.id.drawer_support)

        AppHost.tap(support, "Send feedback")

        // The helpdesk can't be had here: its stand-in writes to the tenant's support address
        val request = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_SENDTO, request.action)
        assertEquals("mailto:support@dev-tenant.example", request.dataString)
        // The message text includes the signed-in user's full name.
        assertTrue("Name: Anna Keller" in request.getStringExtra(Intent.EXTRA_TEXT)!!)
    }

    /**
     * Opens the change-password dialog, fills in the old password and the new one twice, and
     * presses the positive button. It returns the dialog so callers can check its error field or
     * whether it still shows.
     */
    private fun changePassword(settings: Activity, old: String, new: String): AlertDialog {
        // The block yields null while no dialog has been shown, so the tap is repeated until one
        // appears.
        val dialog = AppHost.waitFor {
            AppHost.tap(settings, "Change password")
            ShadowDialog.getLatestDialog() as AlertDialog?
        }
        dialog.findViewById<EditText>(R.id.input_password_old)!!.setText(old)
        dialog.findViewById<EditText>(R.id.input_password_new)!!.setText(new)
        dialog.findViewById<EditText>(R.id.input_password_new_repeat)!!.setText(new)
        // The dialog is returned whether the server accepts the change or not.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return dialog
    }
}
