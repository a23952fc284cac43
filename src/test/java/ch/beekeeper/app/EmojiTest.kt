/*
 * Checks how emoji in chats and comments are decorated with spans. Another user posts texts
 * through the rule's server, then the test logs in through AppHost, scrolls to each text and
 * counts the spans on its TextView. A message that mixes words and an emoji must carry EmojiSpan
 * but no BigEmojiSpan. A message made only of emoji gets one BigEmojiSpan per emoji, and a
 * comment's single emoji gets exactly one EmojiSpan.
 */
package ch.beekeeper.app

import android.text.Spanned
import ch.beekeeper.sdk.ui.customviews.BigEmojiSpan
import ch.beekeeper.sdk.ui.customviews.EmojiSpan
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EmojiTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Counts spans of the given class over the whole text; the cast throws ClassCastException if
     * the view holds plain text rather than a Spanned.
     */
    private fun spans(text: CharSequence, type: Class<*>) = (text as Spanned).getSpans(0, text.length, type).size

    @Test
    fun emojiInMessagesAreDrawnAndAloneTheyAreDrawnBig() {
        server.callAs("ben", "POST", "conversations/123/messages", """{"text":"Great work \uD83D\uDD7A"}""")
        server.callAs("ben", "POST", "conversations/123/messages", """{"text":"\uD83D\uDD7A\uD83D\uDD7A"}""")
        // Both messages are posted before the app starts, so they are already waiting as unread
        // when the chat opens.
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        // The chat opens at its first unread message; the new ones are further down.
        val chat = AppHost.openChat(home, "Ben Meier", "Unread messages")

        AppHost.scrollTo(chat, "Great work \uD83D\uDD7A")
        val mixed = AppHost.waitForTextView(chat, "Great work").text
        assertTrue(spans(mixed, EmojiSpan::class.java) > 0)
        assertEquals(0, spans(mixed, BigEmojiSpan::class.java))
        AppHost.scrollTo(chat, "\uD83D\uDD7A\uD83D\uDD7A")
        val alone = AppHost.waitForTextView(chat, "\uD83D\uDD7A\uD83D\uDD7A").text
        // Each escaped emoji is one surrogate pair, two UTF-16 units, so 4 chars must give 2 big
        // spans: one per emoji, not one per char.
        assertEquals(2, spans(alone, BigEmojiSpan::class.java))
    }

    @Test
    fun anEmojiInACommentIsDrawnOnce() {
        server.callAs("ben", "POST", "posts/103/comments", """{"text":"Nice \uD83D\uDD7A"}""")
        AppHost.start()
        val post = AppHost.openPost(AppHost.logIn(server, "anna").get(), "Welcome to the new intranet").get()

        AppHost.scrollTo(post, "Nice \uD83D\uDD7A")

        // Exactly one span, so the emoji is not wrapped twice in the comment's view.
        assertEquals(1, spans(AppHost.waitForTextView(post, "Nice").text, EmojiSpan::class.java))
    }
}
