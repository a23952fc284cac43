/*
 * Opens Ben Meier's chat as anna, types and sends a message, and checks three things: the message
 * reaches the server, it shows in the chat, and the input field is cleared afterwards.
 */
package ch.beekeeper.app

import android.widget.EditText
import android.widget.ImageButton
import ch.beekeeper.sdk.ui.R
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun aChatOpenedFromTheChatsTabShowsItsMessagesAndSendsANewOne() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna")

        val chat = AppHost.openChat(home.get(), "Ben Meier", "Could you review the slides for Monday?")

        chat.findViewById<EditText>(R.id.beekeeper_messages_addmessage).setText("On it")
        chat.findViewById<ImageButton>(R.id.beekeeper_messages_addmessage_button).performClick()

        // Reads conversation 123 as ben, so the message must have passed through the server and
        // not only into the local list.
        AppHost.waitFor { server.callAs("ben", "GET", "conversations/123/messages").second.takeIf { "On it" in it } }
        AppHost.waitForText(chat, "On it")
        assertEquals("", chat.findViewById<EditText>(R.id.beekeeper_messages_addmessage).text.toString())
    }
}
