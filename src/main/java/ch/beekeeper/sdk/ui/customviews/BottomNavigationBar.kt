/*
 * Horizontal row of equal-width tabs keyed by string ids, each storing its insertion index.
 * Clicking an inactive tab invokes tabSwitchedListener and then activates that tab. Clicking the
 * active tab invokes tabReselectedListener instead. Assigning activeTab refreshes every tab's
 * active flag, and the first tab added becomes active.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import ch.beekeeper.sdk.ui.utils.ViewUtils

class BottomNavigationBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    var tabSwitchedListener: ((String, Int) -> Unit)? = null
    var tabReselectedListener: ((String, Int) -> Unit)? = null

    /**
     * Keeps insertion order, and each index is the map size at the time the tab was added.
     */
    private val tabs = LinkedHashMap<String, Pair<Int, BottomNavigationTab>>()

    var activeTab: String = ""
        set(value) {
            // Ids that were never added are ignored, so activeTab keeps its previous value.
            if (tabs.containsKey(value)) {
                field = value

                tabs.forEach { entry ->
                    val id = entry.key
                    val tab = entry.value.second
                    tab.active = id == value
                }
            }
        }

    fun addTab(tabId: String, labelRes: Int, iconRes: Int) {
        val index = tabs.size

        if (tabs.containsKey(tabId)) throw IllegalArgumentException("Tab already added")

        val tab = BottomNavigationTab(context, labelRes, iconRes)
        tab.active = tabId == activeTab
        tabs[tabId] = Pair(index, tab)
        // With no tabs yet, activeTab is "", so the first tab is activated explicitly through the
        // setter.
        if (index == 0) activeTab = tabId
        addView(tab)
        (tab.layoutParams as LayoutParams).also {
            // A weight of 1 on every tab splits the row's spare width evenly.
            it.weight = 1f
            it.height = LayoutParams.WRAP_CONTENT
        }
        ViewUtils.setOnClickListener(tab, {
            if (tabId == activeTab) {
                tabReselectedListener?.invoke(tabId, index)
            } else {
                // The listener runs before activeTab changes, so during the callback it still
                // holds the previous tab.
                tabSwitchedListener?.invoke(tabId, index)
                activeTab = tabId
            }
        }, true)
    }

    fun setBadgeVisible(tabId: String, visible: Boolean) {
        // Unknown ids are silently ignored.
        tabs[tabId]?.second?.badgeVisible = visible
    }

    fun getTabIndex(tabId: String): Int {
        // An unknown id returns 0, the same value as the first tab.
        return tabs[tabId]?.first ?: 0
    }

}
