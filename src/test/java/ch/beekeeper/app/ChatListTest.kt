/*
 * Checks the chat list's actions end to end: archiving a chat from its long-press menu and
 * unarchiving it from the archive screen, and marking selected chats unread and then read through
 * the top bar's overflow menu. Each step is confirmed on the server, by asking for a folder or a
 * conversation as anna. It is also confirmed on screen, by waiting for a row to disappear or an
 * unread dot to change.
 */
package ch.beekeeper.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChatListTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Returns the raw response body for anna's conversations in one folder. Callers look for a
     * JSON fragment in it.
     */
    private fun inFolder(folder: String) = server.callAs("anna", "GET", "conversations?folder=$folder").second

    /**
     * Waits until text is no longer among the activity's shown texts.
     */
    private fun gone(activity: Activity, text: String) = AppHost.waitFor { (text !in AppHost.shownTexts(activity)).takeIf { it } }

    /** Opens the overflow of the bar on top (the bulk actions' one while they are on) and taps [text] in it, as a finger does. */
    private fun tapInOverflow(activity: Activity, text: String) {
        // Collects the whole view tree depth first, so the overflow button is found wherever the
        // toolbar placed it.
        val views = mutableListOf<View>()
        fun collect(v: View) {
            views += v
            if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
        }
        collect(activity.window.decorView)
        // isShown picks the visible button labelled More options, which is the bulk-action bar's
        // own while selection is on.
        views.first { it.isShown && it.contentDescription == "More options" }.performClick()
        AppHost.idle()
        // The popup has its own window outside the activity's decor view. The tree is therefore
        // collected again from the popup's content, and its ListView is taken from that.
        val list = shadowOf(AppHost.app).latestPopupWindow.contentView.let { views.clear(); collect(it); views.first { it is ListView } as ListView }
        var row = views.first { it is TextView && it.text.toString() == text }
        // Climbs from the matching TextView up to the list's direct child, which is the row the
        // list itself knows.
        while (row.parent != list) row = row.parent as View
        // indexOfChild counts only the rows on screen, so the first visible position is added. For
        // example, with position 2 first visible and the row as child 1, the position is 3.
        val position = list.firstVisiblePosition + list.indexOfChild(row)
        // performItemClick goes through the list's item click listener, as a tap on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position))
        AppHost.idle()
    }

    @Test
    fun aChatArchivedInTheChatsTabShowsInTheArchiveAndComesBackUnarchived() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        AppHost.tap(home, "Chats")
        AppHost.waitForText(home, "Ben Meier")

        AppHost.longPress(home, "Ben Meier")
        AppHost.tap(home, "Archive")
        // Ben Meier's chat is conversation 123. The comma in the fragment keeps ids such as 1234
        // from matching.
        AppHost.waitFor { inFolder("archive").takeIf { """"id":123,""" in it } }
        gone(home, "Ben Meier")

        // Opens the archive through the home screen's menu item. openStarted then builds the
        // activity that this click started.
        shadowOf(home).clickMenuItem(R.id.menubtn_show_archive)
        val archive = AppHost.openStarted(ConversationsArchiveActivity::class.java)
        AppHost.waitForText(archive, "Ben Meier")
        AppHost.longPress(archive, "Ben Meier")
        AppHost.tap(archive, "Unarchive")

        AppHost.waitFor { inFolder("inbox").takeIf { """"id":123,""" in it } }
        gone(archive, "Ben Meier")
    }

    @Test
    fun chatsSelectedTogetherAreMarkedUnreadAndReadOnTheServer() {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        AppHost.tap(home, "Chats")
        AppHost.waitForText(home, "Project Phoenix")
        // The group's id is read from the tenant, because only Ben Meier's chat has a known id.
        val group = synchronized(server.tenant) { server.tenant.conversations.values.first { it.name == "Project Phoenix" }.id }
        // Asks the server for one conversation as anna and looks for an is_unread flag set to true
        // in its JSON.
        fun unread(id: Int) = """"is_unread":true""" in server.callAs("anna", "GET", "conversations/$id").second
        // Finds the visible text equal to name, climbs until an ancestor holds the unread
        // indicator, and reports whether that indicator is shown. first() throws if the name is
        // not on screen.
        fun dotShown(name: String): Boolean {
            val names = mutableListOf<View>()
            fun collect(v: View) {
                if (v is TextView && v.isShown && v.text.toString() == name) names += v
                if (v is ViewGroup) for (i in 0 until v.childCount) collect(v.getChildAt(i))
            }
            collect(home.window.decorView)
            var row = names.first()
            while (row.findViewById<View>(R.id.conversation_unread_indicator) == null) row = row.parent as View
            return row.findViewById<View>(R.id.conversation_unread_indicator).isShown
        }
        // At the start the group is read and Ben's chat is unread, so each later change can be
        // seen.
        assertEquals(listOf(false, true), listOf(dotShown("Project Phoenix"), dotShown("Ben Meier")))

        // The long press starts selection, and the plain tap then adds Ben's chat to it.
        AppHost.longPress(home, "Project Phoenix")
        AppHost.tap(home, "Ben Meier")
        tapInOverflow(home, "Mark as unread")
        AppHost.waitFor { (unread(group) && unread(123)).takeIf { it } }
        AppHost.waitFor { dotShown("Project Phoenix").takeIf { it } }

        // This time only Ben's chat is selected, so the group must stay unread, as the last
        // assertion checks.
        AppHost.longPress(home, "Ben Meier")
        tapInOverflow(home, "Mark as read")
        AppHost.waitFor { (!unread(123)).takeIf { it } }
        AppHost.waitFor { (!dotShown("Ben Meier")).takeIf { it } }
        assertEquals(true, unread(group))
    }
}
