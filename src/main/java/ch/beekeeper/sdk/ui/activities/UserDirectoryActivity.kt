/*
 * Hosts a UserDirectoryFragment, optionally pre-filled with a search query that callers set
 * through IntentBuilder.initialSearch. buildFragment reads that query through the activity's own
 * extras property, not its parameter.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.UserDirectoryFragment

class UserDirectoryActivity : BaseFragmentActivity<UserDirectoryFragment>() {

    override val transitionOut = R.anim.slide_out_bottom

    override fun buildFragment(extras: Bundle): UserDirectoryFragment {
        return UserDirectoryFragment.Builder()
                .initialSearch(query)
                .build()
    }

    /**
     * Read again on each access; a missing query becomes an empty string, so the fragment always
     * receives a non-null initial search.
     */
    private val query: String
        get() = extras.getString(EXTRA_INITIAL_SEARCH) ?: ""

    @Suppress("unused") // public API
    class IntentBuilder(context: Context) {
        private val intent = Intent(context, UserDirectoryActivity::class.java)

        /**
         * Returns this so calls can chain; a second call replaces the earlier query.
         */
        fun initialSearch(query: String): IntentBuilder {
            intent.putExtra(EXTRA_INITIAL_SEARCH, query)
            return this
        }

        fun build(): Intent = intent
    }

    companion object {
        val transitionIn = R.anim.slide_in_bottom

        private const val EXTRA_INITIAL_SEARCH = "ch.beekeeper.sdk.ui.activities.UserDirectoryActivity.initialSearch"
    }
}
