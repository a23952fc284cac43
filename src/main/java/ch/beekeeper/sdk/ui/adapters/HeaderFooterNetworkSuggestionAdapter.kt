/*
 * Wraps a network suggestion adapter's items with a header row at position 0 and a footer row at
 * the last position. Each position-based method checks header first, then footer, then falls back
 * to the item path. Subclasses supply the header and footer items and views and the item views.
 * Both ends are shown unless hasHeader or hasFooter is overridden to return false.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup

abstract class HeaderFooterNetworkSuggestionAdapter<T : Any>(context: Context) : NetworkSuggestionAdapter<T>(context) {

    companion object {
        const val TYPE_ITEM = 0
        const val TYPE_HEADER = 1
        const val TYPE_FOOTER = 2
    }

    override fun getCount(): Int {
        var count = super.getCount()
        if (hasHeader()) count++
        if (hasFooter()) count++
        return count
    }

    /**
     * With a header, positions are one ahead of the underlying items. For example, with 3 items
     * plus a header and footer, count is 5: position 0 is the header, position 4 is the footer,
     * and position 2 reads super.getItem(1).
     */
    override fun getItem(position: Int): T = when {
        isHeader(position) -> getHeaderItem()
        isFooter(position) -> getFooterItem()
        hasHeader() -> super.getItem(position - 1)
        else -> super.getItem(position)
    }

    internal open fun hasHeader(): Boolean = true
    internal open fun hasFooter(): Boolean = true

    private fun isHeader(position: Int) = hasHeader() && position == 0
    private fun isFooter(position: Int) = hasFooter() && if (hasHeader()) position >= count - 1 else position >= count - 1

    internal abstract fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View

    /**
     * The three types match TYPE_ITEM, TYPE_HEADER and TYPE_FOOTER, so a recycled convertView
     * passed in is always one built for the same kind of row.
     */
    override fun getViewTypeCount(): Int = 3

    override fun getItemViewType(position: Int): Int = when {
        isHeader(position) -> TYPE_HEADER
        isFooter(position) -> TYPE_FOOTER
        else -> TYPE_ITEM
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View = when {
        isHeader(position) -> getHeaderView(convertView, parent)
        isFooter(position) -> getFooterView(convertView, parent)
        else -> getItemView(position, convertView, parent)
    }

    internal abstract fun getHeaderItem(): T
    internal abstract fun getFooterItem(): T
    internal abstract fun getHeaderView(convertView: View?, parent: ViewGroup): View
    internal abstract fun getFooterView(convertView: View?, parent: ViewGroup): View
}
