/*
 * A searchable user directory that shows an alphabet index in its list. It relies on
 * BaseProfilesFragment for loading and display, and it forces a refresh whenever the list holds
 * exactly one item.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle

import ch.beekeeper.sdk.core.utils.promises.PromiseUtils

import kotlin.Unit

import org.jdeferred.Promise

class UserDirectoryFragment : BaseProfilesFragment() {

    override val isSearchable = true

    override fun setupAdapter() {
        adapter.isShowAlphabet = true
    }

    /**
     * With exactly one item the refresh is always requested; any other count, including zero,
     * defers to the base decision.
     */
    override fun shouldUpdate(): Promise<Boolean, Unit, Unit> {
        return when {
            items.count == 1 -> PromiseUtils.resolve(true)
            else -> super.shouldUpdate()
        }
    }

    class Builder : FragmentBuilder<UserDirectoryFragment> {

        private val arguments = Bundle()

        /**
         * Stores the query under "search" for the base fragment to read.
         */
        fun initialSearch(query: String): Builder {
            arguments.putString("search", query)
            return this
        }

        override fun build(): UserDirectoryFragment {
            val fragment = UserDirectoryFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
