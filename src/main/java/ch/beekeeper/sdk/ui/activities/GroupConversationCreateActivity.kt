/*
 * Hosts the group conversation creation fragment, which slides in from the right and out to the
 * right. It closes itself at once when the chat creation feature flag is off.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.AnimRes
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.GroupConversationCreateFragment

class GroupConversationCreateActivity : BaseFragmentActivity<GroupConversationCreateFragment>() {
    @AnimRes
    override val transitionOut: Int = R.anim.slide_out_right

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs after super.onCreate, so base setup still happens. finish() only asks for
        // the activity to close and does not stop the rest of this method.
        if (!preferences.featureFlags.isChatCreationEnabled) {
            finish()
        }
    }

    /**
     * The fragment is built with no arguments from the extras.
     */
    override fun buildFragment(extras: Bundle): GroupConversationCreateFragment =
        GroupConversationCreateFragment.Builder().build()

    class IntentBuilder(context: Context) {
        private val intent: Intent =
            Intent(context, GroupConversationCreateActivity::class.java)

        fun build(): Intent = intent
    }

    companion object {
        @AnimRes
        val transitionIn: Int = R.anim.slide_in_right

        const val EXTRA_GROUP_ID: String =
            "ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity.groupId"
    }
}
