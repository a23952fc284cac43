/*
 * Hosts ConversationCreateFragment and passes it a group flag taken from the intent extras, which
 * IntentBuilder writes. onCreate finishes the activity when the chat-creation feature flag is off.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.ConversationCreateFragment

class ConversationCreateActivity: BaseFragmentActivity<ConversationCreateFragment>() {

    companion object {
        const val EXTRA_GROUP = "ch.beekeeper.sdk.ui.activities.ConversationCreateActivity.group"

        val transitionIn = R.anim.slide_in_bottom
    }

    class IntentBuilder(context: Context) {

        private val intent = Intent(context, ConversationCreateActivity::class.java)

        fun group(group: Boolean) = apply {
            intent.putExtra(EXTRA_GROUP, group)
        }

        fun build() = intent
    }

    override val transitionOut = R.anim.slide_out_bottom

    /**
     * getBoolean returns false when the extra is absent, so group creation needs an explicit
     * group(true).
     */
    private val shouldCreateGroup: Boolean
        get() = extras.getBoolean(EXTRA_GROUP)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // finish() does not stop onCreate; the activity closes after this call returns.
        if (preferences.featureFlags.isChatCreationEnabled.not()) finish()
    }

    /**
     * The passed extras are unused here; the flag is read through shouldCreateGroup from the
     * activity's own extras.
     */
    override fun buildFragment(extras: Bundle) =
            ConversationCreateFragment.Builder()
                    .group(shouldCreateGroup)
                    .build()

}
