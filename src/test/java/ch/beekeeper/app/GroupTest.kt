/*
 * Drives group chat flows end to end: starting a chat or a group from the new-chat screen, holding
 * a group to its size limit, and renaming, muting, promoting, removing, leaving, adding to and
 * picturing a group from its details screen. Each test acts on the activities through AppHost,
 * then checks the outcome in the tenant data the server keeps and in what the screen shows. The
 * tenant helper reads that data under the tenant's monitor, and members and phoenix build on it.
 * Screens a test starts are taken with openStarted or opened from the recorded intent, and results
 * between screens are handed over by hand.
 */
package ch.beekeeper.app

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.RecyclerView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.activities.ConversationCreateActivity
import ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity
import ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity
import ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.server.ConversationRec

@RunWith(RobolectricTestRunner::class)
class GroupTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Runs the block with the tenant as receiver while holding its monitor and returns the block's
     * value. Nested calls, as when phoenix is read inside tenant, work because JVM monitors are
     * reentrant.
     */
    private fun <T> tenant(read: standin.server.Tenant.() -> T): T = synchronized(server.tenant) { server.tenant.read() }

    /**
     * Turns member id and role pairs into a map from user name to role by looking each id up among
     * the tenant's users. An id with no user makes first throw, and two members with one name
     * would keep only the last.
     */
    private fun members(c: ConversationRec) = tenant { c.members.map { (id, role) -> users.values.first { it.id == id }.name to role }.toMap() }

    /**
     * Logs in, opens the chats tab and presses its floating action button, then waits until the
     * started create screen lists a contact, so callers can tap names at once.
     */
    private fun newChatScreen(): ConversationCreateActivity {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        AppHost.tap(home, "Chats")
        home.findViewById<View>(R.id.floating_action_button).performClick()
        AppHost.idle()
        return AppHost.openStarted(ConversationCreateActivity::class.java).also { AppHost.waitForText(it, "David Chen") }
    }

    /**
     * Types into the composer field and presses send; the message goes out asynchronously, so
     * callers wait for it on the server and on screen.
     */
    private fun send(chat: Activity, text: String) {
        chat.findViewById<EditText>(R.id.beekeeper_messages_addmessage).setText(text)
        chat.findViewById<ImageButton>(R.id.beekeeper_messages_addmessage_button).performClick()
    }

    @Test
    fun aNewChatWithAUserPickedInTheNewChatScreenTakesAMessage() {
        AppHost.tap(newChatScreen(), "David Chen")

        val chat = AppHost.openStarted(ConversationActivity::class.java)
        AppHost.waitForText(chat, "David Chen")
        send(chat, "Hello David")

        // Polls the other user's conversation list until its body, the pair's second part,
        // contains the message, which shows the server stored it for the recipient.
        AppHost.waitFor { server.callAs("david", "GET", "conversations").second.takeIf { "Hello David" in it } }
        AppHost.waitForText(chat, "Hello David")
    }

    @Test
    fun aNewGroupWithANameAndMembersIsCreatedAndOpened() {
        val create = newChatScreen()
        create.findViewById<View>(R.id.create_group_button).performClick()
        AppHost.idle()
        // Keeps the intent the create screen started, so the group screen opens with it and its
        // result can later be returned to the same request.
        val request = AppHost.waitFor { shadowOf(AppHost.app).nextStartedActivity }
        val group = AppHost.open(GroupConversationCreateActivity::class.java, request).get()
        AppHost.waitForText(group, "David Chen")
        group.findViewById<EditText>(R.id.group_name_edittext).setText("Launch crew")
        AppHost.tap(group, "Ben Meier")
        AppHost.tap(group, "David Chen")
        // The counter updating confirms that both taps registered before the create action is
        // pressed.
        AppHost.waitForText(group, "2 of 199 members")
        shadowOf(group).clickMenuItem(R.id.action_create)

        val created = AppHost.waitFor { tenant { conversations.values.firstOrNull { it.name == "Launch crew" } } }
        // The creator is expected as admin and the two picked users as plain members.
        assertEquals(mapOf("anna" to "admin", "ben" to "member", "david" to "member"), members(created))
        // Waits until the group screen finishes, since its result code and intent are final only
        // then.
        AppHost.waitFor { group.isFinishing.takeIf { it } }
        // Robolectric hands no activity result over by itself; receiveResult delivers the group
        // screen's result to the create screen, which then opens the new chat.
        shadowOf(create).receiveResult(request, shadowOf(group).resultCode, shadowOf(group).resultIntent)
        AppHost.idle()
        val chat = AppHost.openStarted(ConversationActivity::class.java)
        AppHost.waitForText(chat, "Anna Keller created the group")
    }

    @Test
    fun aGroupTakesNoMoreMembersThanTheConfigAllows() {
        // With the limit set to 3 the screen allows 2 picked members, so of the three taps below
        // the last one is refused.
        tenant { maxUsersInGroupChat = 3 }
        val create = newChatScreen()
        create.findViewById<View>(R.id.create_group_button).performClick()
        AppHost.idle()
        val group = AppHost.openStarted(GroupConversationCreateActivity::class.java)
        // The first tap waits through waitForText until the list has loaded.
        AppHost.tap(group, AppHost.waitForText(group, "Ben Meier"))
        AppHost.tap(group, "Clara Rossi")

        AppHost.tap(group, "David Chen")

        // The refusal shows up as a message naming the limit, and the counter stays at its
        // maximum.
        AppHost.waitForText(group, "A group chat can have at most 2 members.")
        AppHost.waitForText(group, "2 of 2 members")
    }

    /**
     * Logs in, opens the group chat through a message it contains, opens its details from the menu
     * and waits until the member list shows the logged-in user.
     */
    private fun groupDetails(): GroupConversationDetailsActivity {
        AppHost.start()
        val home = AppHost.logIn(server, "anna").get()
        val chat = AppHost.openChat(home, "Project Phoenix", "Kick-off tomorrow at 10 in room 3")
        shadowOf(chat).clickMenuItem(R.id.menubtn_details)
        return AppHost.openStarted(GroupConversationDetailsActivity::class.java).also { AppHost.waitForText(it, "Anna Keller") }
    }

    /**
     * Finds the group again on each read, by type and a part of its name, so it still matches
     * after the rename; a null name counts as empty.
     */
    private val phoenix get() = tenant { conversations.values.first { it.type == "group" && "Phoenix" in (it.name ?: "") } }

    @Test
    fun aGroupIsRenamedAndMutedAndUnmutedInItsDetails() {
        val details = groupDetails()

        AppHost.tap(details, "Project Phoenix")
        // The rename box lives in a dialog rather than the activity, so the shown dialogs are
        // searched for the first one that holds it.
        ShadowDialog.getShownDialogs().firstNotNullOf { it.findViewById<EditText>(R.id.beekeeper_group_conversation_rename_textbox) }
            .setText("Project Phoenix 2")
        AppHost.tapInDialog("Rename")
        // Waits until the rename reaches the server's data before checking the screen.
        AppHost.waitFor { tenant { phoenix.name }.takeIf { it == "Project Phoenix 2" } }
        AppHost.waitForText(details, "Project Phoenix 2")

        AppHost.tap(details, "Notifications are on")
        AppHost.tapInDialog("12 hours")
        // Mutes are kept per user: the block turns non-null once the logged-in user's id has an
        // entry in mutedUntil.
        AppHost.waitFor { tenant { phoenix.mutedUntil[users.getValue("anna").id] } }
        AppHost.waitForText(details, "Muted for 12 hours")

        AppHost.tap(details, "Muted for 12 hours")
        AppHost.tapInDialog("Unmute")
        // Unmuting is checked by requiring the whole mutedUntil map to be empty.
        AppHost.waitFor { tenant { phoenix.mutedUntil.isEmpty() }.takeIf { it } }
        AppHost.waitForText(details, "Notifications are on")
    }

    @Test
    fun aGroupAdminMakesAMemberAdminAndRemovesAnother() {
        val details = groupDetails()
        // The members are listed below the group's settings: the user scrolls down to them.
        details.findViewById<RecyclerView>(R.id.beekeeper_group_conversation_members).scrollBy(0, 1000)
        AppHost.waitForText(details, "Clara Rossi")

        AppHost.tap(details, "Ben Meier")
        AppHost.tapInDialog("Make admin")
        // The takeIf yields null until the role reads admin, so the wait ends only on the
        // promotion.
        AppHost.waitFor { members(phoenix)["ben"]?.takeIf { it == "admin" } }

        AppHost.tap(details, "Clara Rossi")
        AppHost.tapInDialog("Remove from chat")
        // The removal must show both in the server's member list and in the texts the screen
        // shows.
        AppHost.waitFor { ("clara" !in members(phoenix)).takeIf { it } }
        AppHost.waitFor { ("Clara Rossi" !in AppHost.shownTexts(details)).takeIf { it } }
    }

    @Test
    fun aMemberLeavesAGroupFromItsDetails() {
        val details = groupDetails()

        AppHost.tap(details, "Leave chat")
        AppHost.tapInDialog("Yes")

        AppHost.waitFor { ("anna" !in members(phoenix)).takeIf { it } }
        AppHost.waitFor { details.isFinishing.takeIf { it } }
        // Besides finishing, the screen must report leaving through the EVENT_LEFT_CHAT result
        // code, and the group must be gone from the user's own conversation list.
        assertEquals(GroupConversationDetailsActivity.EVENT_LEFT_CHAT, shadowOf(details).resultCode)
        assertTrue("Project Phoenix" !in server.callAs("anna", "GET", "conversations").second)
    }

    @Test
    fun aMemberAddedInTheGroupsDetailsJoinsItOnTheServer() {
        val details = groupDetails()
        details.findViewById<RecyclerView>(R.id.beekeeper_group_conversation_members).scrollBy(0, 1000)

        // The add button belongs to the scrolled member list, so the wait returns it only once it
        // is both found and shown, and only then is it clicked.
        AppHost.waitFor { details.findViewById<View>(R.id.beekeeper_group_add_member)?.takeIf { it.isShown } }.performClick()
        val picker = AppHost.openStarted(GroupConversationAddUserActivity::class.java)
        AppHost.tap(picker, AppHost.waitForText(picker, "David Chen"))

        // Picking one user adds them as a plain member and closes the picker.
        AppHost.waitFor { members(phoenix)["david"]?.takeIf { it == "member" } }
        AppHost.waitFor { picker.isFinishing.takeIf { it } }
    }

    @Test
    fun aPictureTheAdminPicksBecomesTheGroupsImageOnTheServer() {
        val details = groupDetails()

        // Feeds a 30 by 30 PNG named team.png to the avatar control as the picked image.
        details.pick(R.id.beekeeper_group_avatar, "team.png", png(30, 30))

        // Waits, passing 20, until the group has an image; the stored image must keep the picked
        // size, 30 on both sides.
        val image = AppHost.waitFor(20) { tenant { phoenix.image } }
        assertEquals(listOf(30, 30), listOf(image.width, image.height))
    }
}
