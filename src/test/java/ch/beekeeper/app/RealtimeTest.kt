/*
 * Runs the app under Robolectric against an in-process test server and checks that what other
 * members do reaches screens that are already open, without a reload. Each test starts the app and
 * logs in. It then acts as another member, either through a REST call on the server or by feeding
 * requests straight to the server's realtime handler. Finally it waits until the change shows in
 * the view. The rule field starts a fresh server for each test and ends the app afterwards, so
 * tenant data changed in one test does not reach the next.
 */
package ch.beekeeper.app

import android.widget.EditText
import ch.beekeeper.sdk.ui.R
import okhttp3.Headers
import okhttp3.HttpUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.Realtime
import standin.server.Req
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
class RealtimeTest {

    @get:Rule
    val standIn = StandInServerRule()

    /**
     * Read through the rule on each access, because the rule assigns a new server before every
     * test.
     */
    private val server get() = standIn.server

    @Test
    fun likesAndMessagesOfOthersShowLiveOnTheOpenScreens() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        AppHost.waitForText(home, "2 likes")

        // The first element of the call's result is checked as the HTTP status. The count can only
        // move from 2 to 3 likes on screen if the update is pushed to the open home screen.
        assertEquals(200, server.callAs("david", "POST", "posts/103/like").first)
        AppHost.waitForText(home, "3 likes")

        val chat = AppHost.openChat(home, "Ben Meier", "Could you review the slides for Monday?")

        assertEquals(200, server.callAs("ben", "POST", "conversations/123/messages", """{"text":"Just landed"}""").first)
        AppHost.waitForText(chat, "Just landed")
    }

    /**
     * What the PubNub SDK of another member's app sends and receives on the chat's presence channel.
     */
    private fun presence(path: String): String {
        val url = HttpUrl.get("https://ps.pndsn.com/$path")
        // Calls the server's realtime handler directly with an empty-bodied GET, so no network is
        // involved, and returns the response body as text.
        return String(server.realtime.handle(Req("GET", url, Headers.of(), ByteArray(0))).body)
    }

    @Test
    fun typingGoesOutAndComesInThroughTheChatsPresenceChannel() {
        AppHost.start()
        val chat = AppHost.openChat(AppHost.logIn(server, "anna").get(), "Ben Meier", "Could you review the slides for Monday?")
        // Reads the conversation's typing channel and key, and the other member, while holding the
        // tenant's lock, as the other tenant reads in these tests do.
        val (channel, key, ben) = synchronized(server.tenant) {
            val conversation = server.tenant.conversations.getValue(123)
            Triple(conversation.typingChannel, conversation.typingKey, server.tenant.userByName("ben"))
        }
        val subscribeKey = server.realtime.subscribeKey
        // A first subscribe with tt=0 returns the current timetoken in its "t" field. The later
        // subscribe passes that value as tt, so it returns only what was published afterwards.
        val since = Regex("\"t\":\"(\\d+)\"").find(presence("v2/subscribe/$subscribeKey/$channel-pnpres/0?tt=0&uuid=ben"))!!.groupValues[1]

        // Typing into the message field is what makes the app publish its typing state.
        chat.findViewById<EditText>(R.id.beekeeper_messages_addmessage).setText("On my")
        AppHost.idle()
        val sent = presence("v2/subscribe/$subscribeKey/$channel-pnpres/0?tt=$since&uuid=ben")
        // The app's presence state arrives encrypted with the conversation's typing key.
        // Decrypting it with the same key must show is_typing true and the sender's display name.
        val encrypted = Regex("\"encrypted_state\":\"([^\"]+)\"").find(sent)!!.groupValues[1]
        val state = Realtime.decrypt(key, encrypted)
        assertTrue(state, "\"is_typing\":true" in state && "\"display_name\":\"Anna" in state)

        // For the other direction, the member's typing notification is encrypted with the same
        // key, wrapped as encrypted_state and URL-encoded into the state parameter of a presence
        // state call for that member's id.
        val typing = """{"type":"typing_notification","data":{"user_id":"${ben.id}","display_name":"Ben Meier","profile":"ben","is_typing":true}}"""
        val stateParameter = URLEncoder.encode("""{"encrypted_state":"${Realtime.encrypt(key, typing)}"}""", "UTF-8")
        presence("v2/presence/sub-key/$subscribeKey/channel/$channel/uuid/${ben.id}/data?state=$stateParameter")
        assertEquals("Ben Meier is typing…", AppHost.waitForText(chat, "is typing"))
    }
}
