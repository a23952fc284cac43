/*
 * Hosts a UserSelectorFragment and configures it from the launching Intent's extras. IntentBuilder
 * writes a title and a search string under private and public keys, and buildFragment reads those
 * same keys back to build the fragment. The companion also exposes user id, user name and display
 * name keys for other code to use. The slide-in and slide-out bottom animations are the
 * transitions.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.UserSelectorFragment

class UserSelectorActivity : BaseFragmentActivity<UserSelectorFragment>() {

    override val transitionOut: Int = R.anim.slide_out_bottom

    /**
     * Title and search come from the keys IntentBuilder writes. Kotlin sees getString as nullable,
     * so a key the caller never set reaches the fragment builder as null.
     */
    override fun buildFragment(extras: Bundle): UserSelectorFragment {
        return UserSelectorFragment.Builder()
                .title(extras.getString(EXTRA_TITLE))
                .search(extras.getString(EXTRA_SEARCH))
                .build()
    }

    /**
     * Each setter writes into the one Intent and returns the builder for chaining. build returns
     * that same Intent, so later setter calls still change it.
     */
    class IntentBuilder(context: Context) {
        private val intent: Intent = Intent(context, UserSelectorActivity::class.java)

        fun title(title: String): IntentBuilder {
            intent.putExtra(EXTRA_TITLE, title)
            return this
        }

        fun search(search: String): IntentBuilder {
            intent.putExtra(EXTRA_SEARCH, search)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }

    companion object {

        private const val EXTRA_TITLE = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.title"

        const val EXTRA_SEARCH = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search"

        const val EXTRA_USER_ID = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.id"

        const val EXTRA_USER_NAME = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name"

        const val EXTRA_DISPLAY_NAME = "ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name"

        /*
	 * Transitions
	 */

        val transitionIn: Int
            get() = R.anim.slide_in_bottom
    }

}
