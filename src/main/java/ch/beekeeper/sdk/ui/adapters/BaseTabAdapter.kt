/*
 * Pager adapter base that caches one BaseFragment per position, so getItem returns the same
 * instance every time. On the first request for a position, it reuses a BaseFragment already held
 * by the FragmentManager under a tag built from the viewpager id and the position. Only if none is
 * found does it ask the subclass through createFragment.
 */
package ch.beekeeper.sdk.ui.adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.BaseFragment

/**
 * Extend from [FragmentStatePagerAdapter]. Helps avoiding to recreate the same [BaseFragment] twice.
 */
abstract class BaseTabAdapter(private val fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager) {

    private val fragments: Array<BaseFragment?> = arrayOfNulls(count)

    override abstract fun getCount(): Int

    override fun getItem(position: Int): BaseFragment {
        // Each slot is filled once. Later calls for that position skip both the tag lookup and
        // createFragment.
        if (fragments[position] == null) {
            val fragment: Fragment? = fragmentManager.findFragmentByTag(makeFragmentName(position))

            // A fragment found under the tag that is not a BaseFragment is ignored, and a new one
            // is created in its place.
            if (fragment != null && fragment is BaseFragment) {
                fragments[position] = fragment
            } else {
                fragments[position] = createFragment(position)
            }
        }

        return fragments[position]!!
    }

    /**
     * Position 2 gives "android:switcher:", then the viewpager id, then ":2".
     */
    private fun makeFragmentName(position: Int): String {
        return "android:switcher:" + R.id.viewpager + ":" + position
    }

    protected abstract fun createFragment(position: Int): BaseFragment
}
