/*
 * Supplies the home screen's four tabs, building a new fragment through its builder for each
 * position.
 */
package ch.beekeeper.sdk.ui.adapters

import androidx.fragment.app.FragmentManager

import ch.beekeeper.sdk.ui.fragments.BaseFragment
import ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment
import ch.beekeeper.sdk.ui.fragments.MoreFragment
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment
import ch.beekeeper.sdk.ui.fragments.StreamsFragment

/**
 * Adapter to display tabs in the home screen
 *
 * This class is for internal use only
 * @suppress
 */
class HomeTabAdapter(fragmentManager: FragmentManager) : BaseTabAdapter(fragmentManager) {

    override fun getCount(): Int = 4

    /**
     * The branch order sets the tab order: streams, conversations inbox, notifications, then more.
     * getCount must stay equal to the number of branches, because any other position throws
     * IllegalArgumentException.
     */
    override fun createFragment(position: Int): BaseFragment = when (position) {
        0 -> StreamsFragment.Builder().build()
        1 -> ConversationsInboxFragment.Builder().build()
        2 -> NotificationsFragment.Builder().build()
        3 -> MoreFragment.Builder().build()
        else -> throw IllegalArgumentException("No tab fragment for position $position")
    }
}
