/*
 * Shows a searchable, alphabetised list of profiles for starting a conversation, and asks the base
 * list to leave out the current user. Tapping a user closes this screen and opens a new message to
 * that profile through LinkHandler. A header button launches the group creation activity for a
 * result. When that activity returns OK with a group id, this screen closes and the new
 * conversation opens. The header goes on the adapter only when the group chat feature flag allows
 * it. It is removed while search has focus and put back afterwards. A fragment built with
 * group(true) launches group creation straight from onCreate.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.scrollToTop
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class ConversationCreateFragment : BaseProfilesFragment() {

    companion object {
        const val ARG_GROUP = "group"

        /**
         * Links startGroupCreationActivity to the matching branch in onActivityResult, so both
         * must use the same value.
         */
        private const val REQUEST_CREATE_GROUP = 4
    }

    class Builder : FragmentBuilder<ConversationCreateFragment> {

        private val arguments = Bundle()

        /**
         * If this is never called, the flag reads as false, because getBoolean defaults to false.
         */
        fun group(group: Boolean): Builder = apply { arguments.putBoolean(ARG_GROUP, group) }

        override fun build(): ConversationCreateFragment = ConversationCreateFragment().apply {
            this.arguments = this@Builder.arguments
        }
    }

    private val shouldCreateGroup: Boolean get() = args.getBoolean(ARG_GROUP)

    override val isSearchable: Boolean = true

    override val isCurrentUserExcluded: Boolean = true

    private lateinit var header: View

    private lateinit var createGroupButton: IconButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Group creation opens right away, before this list is drawn, when the fragment was built
        // with group(true) and is not being recreated.
        if (shouldCreateGroup && savedInstanceState == null) {
            startGroupCreationActivity()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.setBackgroundColor(color(R.color.cell_background))

        // The parent is passed only for layout params and the view is not attached; the adapter
        // shows it as a header.
        header = layoutInflater.inflate(R.layout.conversation_create_header, view as ViewGroup, /* attachToRoot: */ false)

        createGroupButton = header.findViewById(R.id.create_group_button) as IconButton
        createGroupButton.setOnClickListener {
            startGroupCreationActivity()
        }
        createGroupButton.setIconColor(colors.link)

        // The header stays in its field even when it is not shown, so onSearchFocusChanged can
        // attach it again later.
        attachCreateGroupButton()
    }

    private fun attachCreateGroupButton() {
        // The flag is checked only here, not in onCreate, so group(true) still opens group
        // creation when the flag is off.
        if (preferences.featureFlags.canCreateGroupChat()) {
            adapter.headerView = header
        }
    }

    private fun startGroupCreationActivity() {
        // Throws if the fragment is no longer attached to a context.
        val intent = GroupConversationCreateActivity.IntentBuilder(context!!).build()
        intent.startActivity(this@ConversationCreateFragment, REQUEST_CREATE_GROUP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CREATE_GROUP -> {
                // A cancelled result or a missing intent is ignored, and the list stays open.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The key must match the one the group activity puts in its result; only a
                    // null extras bundle skips the block.
                    data.extras?.getInt("ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity.groupId")?.let {
                        finish()
                        openConversation(it)
                        hideSoftKeyboard()
                    }
                }
            }
        }
    }

    /**
     * The order is the same as after group creation: finish, navigate, then hide the keyboard.
     */
    override fun onUserClicked(user: Profile) {
        finish()
        openConversationWith(user)
        hideSoftKeyboard()
    }

    /**
     * For example, id 42 opens the link "/conversations/42".
     */
    private fun openConversation(id: Int) = LinkHandler.handle(context!!, "/conversations/$id")

    private fun openConversationWith(profile: Profile) {
        // Throws when the profile has no id; the analytics event is recorded before navigating.
        analytics.trackConversationCreatedWithUserId(profile.id!!)
        LinkHandler.handle(context!!, "/message/new/${profile.profile}")
    }

    override fun onSearchFocusChanged(hasFocus: Boolean) {
        super.onSearchFocusChanged(hasFocus)
        if (hasFocus) {
            // The header is hidden while searching, so the results start at the first row.
            adapter.headerView = null
        } else {
            attachCreateGroupButton()
            // When the list sits at offset 0, it is scrolled to the top so the re-added header
            // comes into view.
            if (list.computeVerticalScrollOffset() == 0) {
                list.scrollToTop()
            }
        }
    }

    /**
     * The cancel event is tracked on every back press; whether back is consumed is decided by the
     * base class.
     */
    override fun handleBackPressed(): Boolean {
        analytics.trackConversationCreationCanceled()
        return super.handleBackPressed()
    }

    override fun setupAdapter() {
        adapter.isShowAlphabet = true
    }

}
