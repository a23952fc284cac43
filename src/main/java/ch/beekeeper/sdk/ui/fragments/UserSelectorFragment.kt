/*
 * Lets the user pick one person from a searchable, alphabet-indexed list that includes the current
 * user. It finishes with the id, user name, display name and the original search string as an OK
 * result. An optional title from the arguments is applied in onCreate. A list of exactly one item
 * always triggers a refresh, and other counts defer to the base check.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import ch.beekeeper.sdk.ui.utils.extensions.args

import kotlin.Unit

import org.jdeferred.Promise

class UserSelectorFragment : BaseProfilesFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a title argument the default title is kept.
        args.getString(ARG_TITLE)?.let { setTitle(it) }
    }

    override fun setupAdapter() {
        adapter.isShowAlphabet = true
    }

    override val isSearchable = true
    /**
     * False here, so the current user stays selectable.
     */
    override val isCurrentUserExcluded = false

    override fun shouldUpdate(): Promise<Boolean, Unit, Unit> {
        return when {
            items.count == 1 -> PromiseUtils.resolve(true)
            else -> super.shouldUpdate()
        }
    }

    override fun onUserClicked(user: Profile) {
        val intent = Intent().apply {
            putExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.id", user.id)
            putExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.user_name", user.name)
            putExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.display_name", user.displayName)
            // Passes back the search given to the Builder under the same "search" key, or null if
            // none was set.
            putExtra("ch.beekeeper.sdk.ui.activities.UserSelectorActivity.search", args.getString("search"))
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    class Builder : FragmentBuilder<UserSelectorFragment> {

        private val arguments = Bundle()

        /**
         * A null title is stored as null and later skipped in onCreate.
         */
        fun title(title: String?): Builder {
            arguments.putString(ARG_TITLE, title)
            return this
        }

        fun search(search: String?): Builder {
            arguments.putString("search", search)
            return this
        }

        override fun build(): UserSelectorFragment {
            val fragment = UserSelectorFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    companion object {
        private const val ARG_TITLE = "title"
    }
}
