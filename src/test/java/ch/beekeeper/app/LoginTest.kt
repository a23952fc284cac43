/*
 * Covers logging in and out: a normal login that lands on the first stream, a relaunch after a
 * push clears local data while the network is unreachable, and a login URI with an unknown token.
 * It also covers logging out from the More tab and the server ending a session. Each test starts
 * the app through AppHost. It then checks the stored credentials and preferences, the accounts
 * AccountManager holds for the app's account type, the server's token set and what the screen
 * shows.
 */
package ch.beekeeper.app

import android.accounts.AccountManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LoginTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun loginFromTheLauncherEndsOnTheHomeScreenWithTheFirstStream() {
        val app = AppHost.start()

        val home = AppHost.logIn(server, "anna")

        // Login must store the server's domain and the user's account id as the server knows it.
        assertEquals(server.domain, app.credentials.domainName)
        assertEquals(server.accounts.first { it.username == "anna" }.id, app.preferences.userId)
        val texts = AppHost.waitFor { AppHost.shownTexts(home.get()).takeIf { "Welcome to the new intranet" in it } }
        // The first stream's name must be among the shown texts next to its post.
        assertEquals("Company News", texts.first { it == "Company News" })
    }

    @Test
    fun aLaunchWithoutNetworkAfterThePushThatClearsTheDataStillOpensTheHomeScreen() {
        val app = AppHost.start()
        // Runs the login's home screen through its whole lifecycle, so no activity is running when
        // the push arrives.
        AppHost.logIn(server, "anna").pause().stop().destroy()
        // Creates the service directly and hands it a message whose uri asks for the clearRealm
        // action, as a push would deliver it.
        Robolectric.buildService(PushNotificationService::class.java).create().get()
            .onMessageReceived(RemoteMessage(Bundle().apply { putString("uri", "beekeeper://action/clearRealm") }))
        // A new launch, as the app's start forgets the credentials; the network is down.
        app.credentials.reset()
        // Binding port 0 gets a free port and use closes it again, so nothing listens there once
        // it becomes the proxy port below.
        val closed = ServerSocket(0).use { it.localPort }
        System.setProperty("http.proxyPort", "$closed")

        val home = AppHost.open(HomeActivity::class.java, AppHost.launcher)

        AppHost.waitFor { home.get().isFinishing.takeIf { it } }
        // Unable to load, the home screen finishes and starts the launcher's component again.
        assertEquals(AppHost.launcher.component, shadowOf(home.get()).nextStartedActivity.component)
    }

    @Test
    fun aWrongTokenLeavesTheUserLoggedOut() {
        val app = AppHost.start()
        val home = AppHost.open(HomeActivity::class.java, AppHost.launcher)

        // Completes the login with a URI whose token the server does not know.
        AppHost.endLogin(server, "beekeeper://login/${server.domain}/wrong-token/nobody")

        AppHost.waitFor { app.credentials.token.takeIf { it.isEmpty() } }
        assertEquals(0, AccountManager.get(app).getAccountsByType("ch.beekeeper.account").size)
        // The home screen must stay without any shown text.
        assertEquals(emptyList<String>(), AppHost.shownTexts(home.get()))
    }

    @Test
    fun loggingOutFromTheMoreTabEndsTheSessionOnTheServerAndRemovesTheAccount() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")
        // Keeps the token before logout clears it, so the server's copy can be checked afterwards.
        val token = app.credentials.token

        AppHost.tap(home.get(), "More")
        home.get().findViewById<View>(R.id.drawer_logout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        AppHost.waitFor { app.credentials.token.takeIf { it.isEmpty() } }
        AppHost.waitFor { AccountManager.get(app).getAccountsByType("ch.beekeeper.account").takeIf { it.isEmpty() } }
        // The server must have ended the session, not just the app forgotten it.
        assertFalse(synchronized(server.tenant) { token in server.tenant.tokens })
    }

    @Test
    fun aSessionTheServerEndedLogsOutWithTheSessionExpiredMessage() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        // Dropping the token from the server's set ends the session behind the app's back.
        synchronized(server.tenant) { server.tenant.tokens.remove(app.credentials.token) }

        // The chats tab asks the server, which now answers 401.
        AppHost.tap(home, "Chats")

        val expired = app.getString(R.string.error_session_expired)
        // Finds the dialog by comparing its message view with the string resource, so the check
        // follows the app's own wording.
        AppHost.waitFor { ShadowDialog.getShownDialogs().firstOrNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == expired } }
        AppHost.waitFor { app.credentials.token.takeIf { it.isEmpty() } }
        AppHost.waitFor { AccountManager.get(app).getAccountsByType("ch.beekeeper.account").takeIf { it.isEmpty() } }
    }
}
