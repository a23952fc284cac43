/*
 * Drives chat features beyond plain sending through the app under Robolectric, against the server
 * that StandInServerRule runs for each test: read info, retrying and deleting failed messages, a
 * bot's input options, photo and file attachments, the unread marker and read marking. Each test
 * logs in as anna and opens one chat through openChat, then acts on the screen with AppHost. It
 * checks either the texts on screen or the server's state. The server is read through callAs as
 * another user, or through its tenant under a lock on it.
 */
package ch.beekeeper.app

import android.os.Looper
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.activities.FileConfirmationActivity
import ch.beekeeper.sdk.ui.activities.MessageInfoActivity
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ChatExtrasTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Starts the app, logs in as anna and opens the chat called name. The shown argument is a text
     * from that chat and is passed along to AppHost.openChat.
     */
    private fun openChat(name: String, shown: String): ConversationActivity {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        return AppHost.openChat(home, name, shown)
    }

    @Test
    fun aLongPressOnAnOwnMessageShowsWhoHasReadIt() {
        val chat = openChat("Project Phoenix", "Kick-off tomorrow at 10 in room 3")

        AppHost.longPress(chat, "Kick-off tomorrow at 10 in room 3")

        val info = AppHost.openStarted(MessageInfoActivity::class.java)
        AppHost.waitForText(info, "Ben Meier")
        assertFalse("Clara Rossi" in AppHost.shownTexts(info))
    }

    @Test
    fun aMessageThatFailedToSendIsSentAgainOrDeleted() {
        val chat = openChat("Ben Meier", "Could you review the slides for Monday?")
        // A send that failed for good (the network's part) leaves the message pending, waiting for the user.
        RealmFactory(chat).createInstance().use {
            // Writes two pending messages for conversation 123, with ids failed-0 and failed-1 and
            // third arguments 1 and 2. copyToRealmOrUpdate replaces any row with the same key, so
            // writing them again does not duplicate them.
            it.executeTransaction { realm ->
                listOf("Sent again", "Thrown away").forEachIndexed { i, text ->
                    realm.copyToRealmOrUpdate(PendingMessage("failed-$i", 123, i + 1, Date()).also {
                        it.text = text
                        it.status = PendingMessage.STATUS_USER_INTERACTION_REQUIRED
                    })
                }
            }
        }

        // waitForText hands back what it found. The first tap therefore also waits for the pending
        // message to appear in the list.
        AppHost.tap(chat, AppHost.waitForText(chat, "Sent again"))
        AppHost.tapInDialog("Retry")
        // Reads conversation 123 as ben, so the retried message must reach the server and not just
        // the screen. waitFor keeps calling the lambda until it yields non-null, which is why
        // takeIf turns false into null.
        AppHost.waitFor { server.callAs("ben", "GET", "conversations/123/messages").second.takeIf { "Sent again" in it } }

        AppHost.tap(chat, "Thrown away")
        AppHost.tapInDialog("Delete")
        AppHost.waitFor { ("Thrown away" !in AppHost.shownTexts(chat)).takeIf { it } }
        // A deleted pending message must not have reached the server either.
        assertFalse("Thrown away" in server.callAs("ben", "GET", "conversations/123/messages").second)
    }

    @Test
    fun aBotsInputOptionSelectedAndTappedAgainSendsItsMessage() {
        val chat = openChat("Help Bot", "Hello Anna, how can I help you?")
        // The bot's conversation is found as the only one whose members include helpbot. single
        // fails if there are none or several. The tenant is read while its lock is held.
        val help = synchronized(server.tenant) { server.tenant.conversations.values.single { server.tenant.userByName("helpbot").id in it.members } }
        // Matches the JSON of a message whose text is exactly My shifts followed by its photos
        // field, so a text that only contains those words does not count.
        val sent = { "\"text\":\"My shifts\",\"photos\"" in server.callAs("anna", "GET", "conversations/${help.id}/messages").second }

        // The first tap only selects the option.
        AppHost.tap(chat, AppHost.waitForText(chat, "My shifts"))
        // Checked straight after the tap, without waiting: at this point nothing may have been
        // sent.
        assertFalse(sent())

        // A second tap on the option that is already selected sends it.
        AppHost.tap(chat, "My shifts")
        AppHost.waitFor { sent().takeIf { it } }
    }

    @Test
    fun aPhotoAndAFilePickedInAChatAreConfirmedAndSent() {
        val chat = openChat("Ben Meier", "Could you review the slides for Monday?")
        // Yields ben's view of conversation 123 once it contains part, and null otherwise so that
        // waitFor tries again.
        val sent = { part: String -> server.callAs("ben", "GET", "conversations/123/messages").second.takeIf { part in it } }
        // Plays the confirmation screen's part: it taps the send menu item, then hands that
        // screen's result back to the chat. Robolectric does not carry activity results between
        // activities by itself.
        fun confirm() {
            val confirmation = AppHost.openStarted(FileConfirmationActivity::class.java)
            shadowOf(confirmation).clickMenuItem(R.id.menubtn_confirm_send)
            AppHost.idle()
            shadowOf(chat).receiveResult(confirmation.intent, shadowOf(confirmation).resultCode, shadowOf(confirmation).resultIntent)
        }

        // Feeds whiteboard.png, with the bytes that png(40, 30) returns, into the flow behind the
        // add-photo button.
        chat.pick(R.id.beekeeper_messages_addphoto_button, "whiteboard.png", png(40, 30))
        confirm()
        // "photos":[{ only matches a non-empty photos array, so a message without the picture does
        // not satisfy the wait.
        AppHost.waitFor(20) { sent("\"photos\":[{") }

        chat.pick(R.id.beekeeper_messages_add_attachment_button, "minutes.txt", "Decisions of Monday".toByteArray())
        confirm()
        // Same check for the text file, this time through a non-empty files array.
        AppHost.waitFor(20) { sent("\"files\":[{") }
    }

    @Test
    fun aChatWithMoreNewMessagesThanFitOpensAtItsFirstUnreadOne() {
        // Ben posts six messages, Point 0 to Point 5, before anna opens the chat, so all six are
        // unread for her.
        repeat(6) { server.callAs("ben", "POST", "conversations/123/messages", """{"text":"Point $it of the agenda"}""") }

        val chat = openChat("Ben Meier", "Hi Anna, do you have a minute?")

        AppHost.waitForText(chat, "Unread messages")
        // Point 5 is the newest of the six. Its absence shows the list opened at the first unread
        // message rather than at the bottom.
        assertFalse("Point 5 of the agenda" in AppHost.shownTexts(chat))
    }

    @Test
    fun anUnreadChatShowsItsMarkerAndItsMessagesAreMarkedReadOnTheServer() {
        val chat = openChat("Help Bot", "Hello Anna, how can I help you?")

        AppHost.waitForText(chat, "Unread messages")
        // The user reads the chat for a moment: the app marks what it shows once the list rests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // The check passes once anna's user id is a key of the message's readBy map. The map is
        // read under the tenant's lock.
        AppHost.waitFor {
            synchronized(server.tenant) {
                server.tenant.messages.values.single { it.text == "Hello Anna, how can I help you?" }.readBy.containsKey(server.tenant.userByName("anna").id)
            }.takeIf { it }
        }
    }
}
