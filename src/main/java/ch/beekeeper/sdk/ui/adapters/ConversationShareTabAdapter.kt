/*
 * Supplies a two-tab pager for picking a share target, where position 0 maps to conversations and
 * position 1 to users. The fragment, title and icon lookups all share that mapping.
 */
package ch.beekeeper.sdk.ui.adapters

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.fragment.app.FragmentManager
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.BaseListFragment
import ch.beekeeper.sdk.ui.fragments.ConversationsShareFragment
import ch.beekeeper.sdk.ui.fragments.UsersShareFragment

class ConversationShareTabAdapter(fragmentManager: FragmentManager) : BaseTabAdapter(fragmentManager) {

    /**
     * Must match the branches below, since any other position makes every lookup throw
     * IllegalArgumentException.
     */
    override fun getCount(): Int = 2

    /**
     * Builds a new fragment on each call for the given tab.
     */
    override fun createFragment(position: Int): BaseListFragment<*> = when (position) {
        0 -> ConversationsShareFragment.Builder().build()
        1 -> UsersShareFragment.Builder().build()
        else -> throw IllegalArgumentException("No tab fragment for position $position")
    }

    /**
     * Title string resource for each tab, in the same position order as the fragments.
     */
    @StringRes
    fun getTitleResource(position: Int): Int = when (position) {
        0 -> R.string.title_select_conversation_for_sharing
        1 -> R.string.title_select_user_for_sharing
        else -> throw IllegalArgumentException("No title for position $position")
    }

    @DrawableRes
    fun getTabIcon(position: Int): Int = when (position) {
        0 -> R.drawable.ic_forum_black_24dp
        1 -> R.drawable.ic_add_message_black_24dp
        else -> throw IllegalArgumentException("No title for position $position")
    }

}
