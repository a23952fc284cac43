/*
 * Checks text helpers against the app's real resources. The tests cover emoji wrapping into
 * EmojiSpans, plural strings, StringFormatter placeholders with bold markup, and a mention's round
 * trip. That round trip runs from the editor to the stored @username form and on to the displayed
 * span.
 */
package ch.beekeeper.sdk.ui.utils

import android.graphics.Color
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.ContextThemeWrapper
import ch.beekeeper.sdk.core.model.MentionDetail
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.ClickableMentionSpan
import ch.beekeeper.sdk.ui.customviews.EmojiSpan
import ch.beekeeper.sdk.ui.customviews.MentionEditText
import ch.beekeeper.sdk.ui.utils.extensions.wrapEmojis
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TextTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun wrapEmojisTakesTheLongestSequence() {
        // A single code point above U+FFFF, so it takes two UTF-16 chars. The toned form has two
        // such code points, which makes four chars.
        val hand = String(intArrayOf(0x1F590), 0, 1)
        val toned = String(intArrayOf(0x1F590, 0x1F3FD), 0, 2)

        val text = "Hi $toned and $hand".wrapEmojis(app) as Spanned

        val spans = text.getSpans(0, text.length, EmojiSpan::class.java).sortedBy { text.getSpanStart(it) }
        // "Hi " is 3 chars and the toned sequence 4, so its span runs from 3 to 7. " and " brings
        // the offset to 12, and the plain hand runs from 12 to 14. The toned span covers both code
        // points, so the longer sequence wins over the hand alone.
        assertEquals(listOf(3 to 7, 12 to 14), spans.map { text.getSpanStart(it) to text.getSpanEnd(it) })
        assertEquals(listOf(R.drawable.emoji_1f590_1f3fd, R.drawable.emoji_1f590), spans.map { it.resource })
    }

    @Test
    fun placeholdersAreFilledInStringsAndPlurals() {
        // The count picks the plural form: 3 gives the plural text and 1 the singular.
        val count = QuantityStrings.get(app, R.plurals.title_new_messages, 3)
        assertEquals("3 new messages", count.toString())
        assertEquals("1 new message", QuantityStrings.get(app, R.plurals.title_new_messages, 1).toString())

        // Joined as the push notification title joins them.
        val title = StringFormatter.format(app.getString(R.string.push_notification_title_pattern), "Team", count)
        assertEquals("Team (3 new messages)", title.toString())

        // {{…}} around a placeholder makes the filled-in value bold.
        val warning = StringFormatter.format(app.getString(R.string.warning_confirm_delete_label), "Urgent")
        assertEquals("Do you want to remove the label Urgent?", warning.toString())
        // There must be exactly one bold span, and it covers only the filled-in value.
        val bold = warning.getSpans(0, warning.length, StyleSpan::class.java).single()
        assertEquals(Typeface.BOLD, bold.style)
        assertEquals("Urgent", warning.subSequence(warning.getSpanStart(bold), warning.getSpanEnd(bold)).toString())
    }

    @Test
    fun mentionRoundTripsThroughTheStoredForm() {
        val details = listOf(MentionDetail("jane_doe", "Jane Doe"))
        // A suggestion picked for the typed "@ja".
        val editor = MentionEditText(ContextThemeWrapper(app, R.style.AppTheme))
        editor.setText("Hi @ja")
        // The cursor sits at the end of the six-character text, right after the typed query.
        editor.setSelection(6)
        editor.addMention("jane_doe", "Jane Doe", "ja")
        // The typed @ and query are replaced by the display name plus a trailing space.
        assertEquals("Hi Jane Doe ", editor.text.toString())

        val stored = MentionUtils.getTextForSaving(editor.text)
        // Saving turns the display name back into @ followed by the username.
        assertEquals("Hi @jane_doe ", stored)

        val shown = MentionUtils.addMentions(stored, details, Color.BLUE) as Spanned
        assertEquals("Hi Jane Doe ", shown.toString())
        val span = shown.getSpans(0, shown.length, ClickableMentionSpan::class.java).single()
        // The span covers the 8 chars of the display name from index 3, but not the trailing
        // space.
        assertEquals(3 to 11, shown.getSpanStart(span) to shown.getSpanEnd(span))

        // Opened again in the editor, it saves to the same stored form.
        assertEquals(stored, MentionUtils.getTextForSaving(MentionUtils.getTextForEditor(stored, details, Color.BLUE)))
    }
}
