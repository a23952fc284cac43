/*
 * Lets the user pick someone to share with from a searchable, alphabet-indexed list that leaves
 * out the current user. It returns the picked profile's profile string as an OK result and closes.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent

import ch.beekeeper.sdk.core.model.Profile

class UsersShareFragment : BaseProfilesFragment() {

    override fun setupAdapter() {
        adapter.isShowAlphabet = true
    }

    override fun onUserClicked(user: Profile) {
        // The result carries the profile string, not the numeric id.
        selectProfileAndClose(user.profile)
    }

    private fun selectProfileAndClose(profile: String) {
        val intent = Intent().apply {
            putExtra("ch.beekeeper.sdk.ui.activities.ConversationShareActivity.profile", profile)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override val isCurrentUserExcluded = true

    override val isSearchable = true

    class Builder : FragmentBuilder<UsersShareFragment> {
        /**
         * Needs no arguments, so none are set.
         */
        override fun build() = UsersShareFragment()
    }
}
