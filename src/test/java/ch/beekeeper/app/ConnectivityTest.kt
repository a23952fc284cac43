/*
 * Checks that a chat reports a lost connection, holds a message typed while offline, and sends it
 * once the network is back. setOnline sets the active network through Robolectric's
 * ConnectivityManager shadow and then broadcasts the change. messagesOnServer reads conversation
 * 123 as ben to see what has reached the server.
 */
package ch.beekeeper.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.widget.EditText
import android.widget.ImageButton
import ch.beekeeper.sdk.ui.R
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

@RunWith(RobolectricTestRunner::class)
class ConnectivityTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /** The system's part: the network goes or comes back, and it tells the apps. */
    private fun setOnline(online: Boolean) {
        val app = AppHost.app
        val manager = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val state = if (online) NetworkInfo.State.CONNECTED else NetworkInfo.State.DISCONNECTED
        // Both the detailed and the plain state follow online. The network is a Wi-Fi one with
        // subtype 0 and is marked available.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
            if (online) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, state))
        // The broadcast tells receivers to read again the network state just set.
        @Suppress("DEPRECATION")
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        AppHost.idle()
    }

    private fun messagesOnServer() = server.callAs("ben", "GET", "conversations/123/messages").second

    @Test
    fun offlineTheChatSaysSoAndKeepsTheMessageUntilTheConnectionIsBack() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        val chat = AppHost.openChat(home, "Ben Meier", "Could you review the slides for Monday?")

        setOnline(false)
        AppHost.waitForText(chat, app.getString(R.string.error_no_connection))
        chat.findViewById<EditText>(R.id.beekeeper_messages_addmessage).setText("Back soon")
        chat.findViewById<ImageButton>(R.id.beekeeper_messages_addmessage_button).performClick()
        AppHost.idle()
        // The half-second pause gives a send that must not happen time to happen, so the server
        // check below means something.
        Thread.sleep(500)
        assertFalse("Back soon" in messagesOnServer())

        setOnline(true)
        // Once online, the held message must arrive without another tap, and the offline notice
        // must be gone.
        AppHost.waitFor { messagesOnServer().takeIf { "Back soon" in it } }
        assertFalse(app.getString(R.string.error_no_connection) in AppHost.shownTexts(chat))
    }
}
