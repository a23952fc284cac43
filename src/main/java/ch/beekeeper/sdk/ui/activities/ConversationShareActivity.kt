/*
 * Shows a tabbed screen whose pages come from ConversationShareTabAdapter, with one ThemedTabView
 * per tab as the tab's custom view. Setup runs once in onCreate: the pager gets the adapter, the
 * TabLayout is tied to it, and each tab gets its themed view. A page-change listener then keeps
 * the tab views' active flags and the screen title in step with the current page. Theme colors
 * tint the tab indicator, tab bar background and app bar.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.viewpager.widget.ViewPager
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.ConversationShareTabAdapter
import ch.beekeeper.sdk.ui.customviews.ThemedTabView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import kotterknife.bindView

class ConversationShareActivity : BaseActivity() {
    override val hasCrossHomeIcon: Boolean
        get() = true

    private val appBar: AppBarLayout by bindView(R.id.app_bar)

    private val tabLayout: TabLayout by bindView(R.id.tab_layout)

    private val viewPager: ViewPager by bindView(R.id.viewpager)

    private val adapter by lazy {
        ConversationShareTabAdapter(supportFragmentManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The bindView properties look up their views lazily on first access, so the layout must
        // be set before setupTabs touches them.
        setContentView(R.layout.conversation_share_activity)

        setupTabs()
    }

    private fun setupTabs() {
        viewPager.adapter = adapter
        // setupWithViewPager creates one tab per adapter page, so getTabAt returns a tab for every
        // position below adapter.count and the !! holds.
        tabLayout.setupWithViewPager(viewPager)

        for (position in 0 until adapter.count) {
            val themedTabView = ThemedTabView(context, adapter.getTabIcon(position))
            tabLayout.getTabAt(position)!!.customView = themedTabView
        }

        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                updateTabViews()
            }
        })

        // The listener fires only on later page changes, so this call sets the starting state.
        updateTabViews()
    }

    private fun updateTabViews() {
        // With three tabs and currentItem 1, tab 1 becomes active, tabs 0 and 2 inactive, and the
        // title comes from getTitleResource(1).
        val activeTabIndex = viewPager.currentItem
        for (i in 0 until adapter.count) {
            getTabView(i).active = i == activeTabIndex
        }

        setTitle(adapter.getTitleResource(activeTabIndex))
    }

    /**
     * Valid only after setupTabs has installed a ThemedTabView on every tab; otherwise the !! or
     * the cast throws.
     */
    private fun getTabView(position: Int) = tabLayout.getTabAt(position)!!.customView as ThemedTabView

    override fun applyThemeColors() {
        super.applyThemeColors()

        tabLayout.setSelectedTabIndicatorColor(colors.mainContrast)
        // Only an exact Color.BLACK contrast picks the black bar background; any other contrast
        // color gets the white one.
        tabLayout.setBackgroundResource(
            if (colors.mainContrast == Color.BLACK) {
                R.drawable.tab_bar_background_black
            } else {
                R.drawable.tab_bar_background_white
            }
        )

        appBar.setBackgroundColor(colors.main)
    }

    class IntentBuilder(context: Context) {
        private val intent: Intent = Intent(context, ConversationShareActivity::class.java)

        fun build(): Intent = intent
    }

    companion object {
        const val EXTRA_PROFILE: String =
            "ch.beekeeper.sdk.ui.activities.ConversationShareActivity.profile"

        const val EXTRA_CONVERSATION_ID: String =
            "ch.beekeeper.sdk.ui.activities.ConversationShareActivity.conversation_id"
    }
}
