/*
 * Lets the user pick a profile to add to an existing group conversation. Builder stores the
 * conversation id and the ids of users to preselect. setupAdapter disables those users. A click
 * asks ConversationController to add the member: on success it tracks analytics and finishes with
 * RESULT_OK, and on failure it reports an error and stays open.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity.RESULT_OK
import android.os.Bundle

import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.ConversationController
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking

class GroupConversationAddUserFragment: BaseProfilesFragment() {
    companion object {
        private const val ARG_CONVERSATION_ID = "ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment.conversation_id"
        private const val ARG_PRESELECTED_USERS = "ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment.preselected_users"
    }

    class Builder(conversationId: Int, preselectedUsers: Array<String>): FragmentBuilder<GroupConversationAddUserFragment> {
        private val arguments: Bundle = Bundle().apply {
            putInt(ARG_CONVERSATION_ID, conversationId)
            putStringArray(ARG_PRESELECTED_USERS, preselectedUsers)
        }

        override fun build(): GroupConversationAddUserFragment = GroupConversationAddUserFragment().apply {
            this.arguments = this@Builder.arguments
        }
    }

    /**
     * Created lazily once a context exists, and registered with destroyer so it is owned by this
     * fragment.
     */
    private val conversationController by lazy { destroyer.own(ConversationController(context!!)) }
    /**
     * Bundle.getInt yields 0 if the argument was never set.
     */
    private val conversationId by lazy { args.getInt(ARG_CONVERSATION_ID) }

    override val isCurrentUserExcluded = true
    override val isSearchable = true

    override fun setupAdapter() {
        // The array must be present, which Builder guarantees. Each listed user is disabled so it
        // cannot be picked.
        args.getStringArray(ARG_PRESELECTED_USERS)!!.forEach {
            adapter.setUserEnabled(it, false)
        }
    }

    override fun onUserClicked(user: Profile) {
        // Requires a non-null user id; the result is set only after the server call succeeds.
        conversationController.addConversationMember(conversationId, user.id!!).done {
            analytics.trackChatMemberAdded(user.id!!, conversationId)
            setResult(RESULT_OK)
            finish()
        }.fail {
            errorHandler.handle(it, R.string.error_failed_to_add_user_to_group)
        }.handleBlocking(this)
    }
}
