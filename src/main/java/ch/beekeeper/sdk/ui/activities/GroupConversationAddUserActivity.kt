/*
 * Shows a fragment for adding users to an existing group conversation. IntentBuilder records the
 * conversation id and, if given, the users already selected. buildFragment reads both back and
 * returns null when the id is absent. The extra keys are private, so this builder is the only way
 * to fill them.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.AnimRes
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment

class GroupConversationAddUserActivity : BaseFragmentActivity<GroupConversationAddUserFragment>() {
    @AnimRes
    override val transitionOut: Int = R.anim.slide_out_bottom

    override fun buildFragment(extras: Bundle): GroupConversationAddUserFragment? {
        // getInt would return 0 for a missing key, so presence is checked first to tell "no id"
        // apart from id 0.
        if (!extras.containsKey(EXTRA_CONVERSATION_ID)) {
            return null
        }
        val conversationId = extras.getInt(EXTRA_CONVERSATION_ID)

        // With no selection given, the fragment gets an empty array. For example,
        // IntentBuilder(ctx, 5).selected(listOf("a", "b")) leads to Builder(5, ["a", "b"]).
        val selectedUsers = if (extras.containsKey(EXTRA_SELECTED_USERS))
            extras.getStringArray(EXTRA_SELECTED_USERS)!!
        else
            arrayOf()

        return GroupConversationAddUserFragment.Builder(conversationId, selectedUsers).build()
    }

    class IntentBuilder(context: Context, conversationId: Int) {
        private val intent =
            Intent(context, GroupConversationAddUserActivity::class.java).apply {
                putExtra(EXTRA_CONVERSATION_ID, conversationId)
            }

        fun selected(previouslySelectedUsers: List<String>) = apply {
            intent.putExtra(EXTRA_SELECTED_USERS, previouslySelectedUsers.toTypedArray())
        }

        fun build(): Intent = intent
    }

    companion object {
        @AnimRes
        val transitionIn: Int = R.anim.slide_in_bottom

        private const val EXTRA_CONVERSATION_ID: String =
            "ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity.conversationId"
        private const val EXTRA_SELECTED_USERS: String =
            "ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity.selectedUsers"
    }
}
