/*
 * Exercises the user directory, the profile screens, the profile editor and mention picking, each
 * starting from a login as anna. Screens the app opens are taken from Robolectric's queue of
 * started activities and brought up with AppHost.open, so a test can carry on inside them. Results
 * flow back through the shadow's receiveResult. The helpers reach views that carry no stable text:
 * the directory's SearchView by walking the view tree, and editor inputs by the label of their
 * row. Server state is read and changed under the tenant's lock to confirm what the app sent.
 */
package ch.beekeeper.app

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.CompletionInfo
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.MissingProfileActivity
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import ch.beekeeper.sdk.ui.activities.ProfileEditorActivity
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.activities.UserDirectoryActivity
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PeopleTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    @Test
    fun aUserFoundInTheDirectoryOpensTheirProfile() {
        val app = AppHost.start()
        val directory = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), UserDirectoryActivity::class.java, R.id.drawer_user_directory)
        AppHost.waitForText(directory, "Ben Meier")

        // Submitting "cla" narrows the list. The wait needs Clara shown and Ben gone, so a list
        // that still shows unfiltered entries does not pass.
        searchView(directory).setQuery("cla", true)
        AppHost.waitFor { AppHost.shownTexts(directory).takeIf { "Clara Rossi" in it && "Ben Meier" !in it } }
        AppHost.tap(directory, "Clara Rossi")

        val profile = AppHost.open(ProfileActivity::class.java, shadowOf(app).nextStartedActivity).get()
        // "Sales" appears only once the profile data has loaded, so the title is checked after it.
        AppHost.waitForText(profile, "Sales")
        assertEquals("Clara Rossi", profile.title.toString())
    }

    @Test
    fun aUserGoneFromTheServerGetsTheMissingProfileScreen() {
        val app = AppHost.start()
        val directory = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), UserDirectoryActivity::class.java, R.id.drawer_user_directory)
        AppHost.waitForText(directory, "David Chen")
        // David is removed after the directory has listed him. His row is therefore still tappable
        // while the server no longer knows the user.
        synchronized(server.tenant) { server.tenant.users.remove("david") }

        AppHost.tap(directory, "David Chen")
        val profile = AppHost.open(ProfileActivity::class.java, shadowOf(app).nextStartedActivity).get()

        // The profile screen itself starts MissingProfileActivity and finishes, which is why the
        // test checks both the next start and isFinishing.
        val missing = AppHost.waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(MissingProfileActivity::class.java.name, missing.component?.className)
        assertTrue(profile.isFinishing)
    }

    @Test
    fun theProfileEditorChangesTheMobileNumberOnTheServer() {
        val editor = openOwnProfileEditor()
        field(editor, "Mobile").setText("+41 79 555 00 01")
        // Done saves through the server. Success shows as the editor finishing with RESULT_OK and
        // the new number stored for anna.
        shadowOf(editor).clickMenuItem(R.id.menubtn_done)

        AppHost.waitFor { editor.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).resultCode)
        assertEquals("+41 79 555 00 01", synchronized(server.tenant) { server.tenant.userByName("anna").mobile })
    }

    @Test
    fun anEMailAddressTheServerRefusesShowsItsAnswer() {
        val editor = openOwnProfileEditor()
        // The server refuses this address. Its answer is expected word for word in the dialog, the
        // editor must stay open, and the stored address must keep its seeded value.
        field(editor, "Email").setText("anna.example")
        shadowOf(editor).clickMenuItem(R.id.menubtn_done)

        val dialog = AppHost.waitFor { ShadowDialog.getLatestDialog() as AlertDialog? }
        assertEquals("This is not an e-mail address: anna.example", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        assertFalse(editor.isFinishing)
        assertEquals("anna@dev-tenant.example", synchronized(server.tenant) { server.tenant.userByName("anna").email })
    }

    @Test
    fun theUserPickerForMentionsPutsThePickedUserIntoTheComment() {
        val app = AppHost.start()
        val home = AppHost.logIn(server, "anna")
        AppHost.waitForText(home.get(), "Welcome to the new intranet")
        AppHost.tap(home.get(), "Welcome to the new intranet")
        val post = AppHost.open(StreamPostActivity::class.java, shadowOf(app).nextStartedActivity).get()
        val comment = post.findViewById<AutoCompleteTextView>(R.id.beekeeper_stream_comments_addcomment)
        comment.requestFocus()
        comment.setText("Thanks @cla")
        // The cursor is moved after "@cla", so the text being completed is the mention at the end
        // of the comment.
        comment.setSelection(comment.text.length)

        // The last suggestion offers the search in the directory
        AppHost.waitFor { comment.isPopupShowing.takeIf { it && comment.adapter.count > 2 } }
        // Committing the completion at index count - 1 picks the last entry; with four
        // suggestions, for example, that is index 3. It starts the picker for a result instead of
        // inserting a name.
        comment.onCommitCompletion(CompletionInfo(0, comment.adapter.count - 1, null))
        AppHost.idle()
        val request = shadowOf(app).nextStartedActivity
        val picker = AppHost.open(UserSelectorActivity::class.java, request).get()
        AppHost.tap(picker, AppHost.waitForText(picker, "Clara Rossi"))

        assertTrue(picker.isFinishing)
        // Feeding the picker's result back replaces the typed "@cla" with the chosen name and a
        // space. This turns "Thanks @cla" into "Thanks Clara Rossi ".
        shadowOf(post).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("Thanks Clara Rossi ", comment.text.toString())
    }

    /**
     * Opens anna's own profile from the More tab and waits for "Communications" as the sign that
     * the profile has loaded. It then picks the edit action and opens the editor, which is the
     * next activity the app started.
     */
    private fun openOwnProfileEditor(): Activity {
        AppHost.start()
        val profile = AppHost.openFromMoreTab(AppHost.logIn(server, "anna").get(), ProfileActivity::class.java, R.id.drawer_user_profile)
        AppHost.waitForText(profile, "Communications")
        shadowOf(profile).clickMenuItem(R.id.menubtn_edit_profile)
        return AppHost.open(ProfileEditorActivity::class.java, shadowOf(AppHost.app).nextStartedActivity).get()
    }

    private fun searchView(activity: Activity): SearchView {
        // Searches depth-first: it returns the view itself if it is a SearchView, otherwise the
        // first hit among its children in order, or null for a leaf. The !! below fails the test
        // when the window holds none.
        fun find(view: View): SearchView? = view as? SearchView
            ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        return find(activity.window.decorView)!!
    }

    /**
     * Each child of the field container is one row. The row whose name label equals label is
     * chosen, and the first child of its value container is taken as the input. first() fails if
     * no row carries that label.
     */
    private fun field(editor: Activity, label: String): EditText {
        val fields = editor.findViewById<ViewGroup>(R.id.profile_field_container)
        val row = (0 until fields.childCount).map { fields.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.profile_field_name).text == label }
        return row.findViewById<ViewGroup>(R.id.profile_field_value_container).getChildAt(0) as EditText
    }
}
