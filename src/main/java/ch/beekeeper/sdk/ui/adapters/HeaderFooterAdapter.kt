package ch.beekeeper.sdk.ui.adapters

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView Adapter helper to ease the add and remove of views inside
 * a standard list.
 *
 * @param <T> the Type of the object used to populate the list item views
 */
abstract class HeaderFooterAdapter<T> : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // [START] Header and Footer support

    /**
     * The fixed size list header
     */
    var headerView: View? = null
        set(value) {
            val oldItem = field
            field = value
            // The header is always at position 0.
            notifyItemChange(oldItem, value, 0)
        }

    /**
     * The fixed size list footer
     */
    var footerView: View? = null
        set(value) {
            val oldItem = field
            field = value
            // itemCount is read after the assignment. A set footer is its last row; a removed
            // footer's old row equals the new itemCount.
            notifyItemChange(oldItem, value, if (value != null) itemCount - 1 else itemCount)
        }

    /**
     * Subclasses that implement this flag can be notified of inserted
     * or removed item at that particular position using the
     * <code>notifyItemInserted</code> or <code>notifyItemRemoved</code> API
     * instead of <code>notifyDataSetChanged</code>.
     */
    protected open val usesFineGrainedInsertionNotify: Boolean = false

    protected abstract val count: Int

    /**
     * @param position index of the item in the list to be displayed
     * @return an presentation model item for the list at the given position
     */
    protected abstract fun getItemAt(position: Int): T

    /**
     * Subclasses have to to implement this method which is the counterpart of<br></br>
     * <pre>
     * [androidx.recyclerview.widget.RecyclerView.Adapter.onCreateViewHolder]
     * </pre>
     * only called for list item holders.
     *
     * @param parent   the parent ViewGroup for the new ViewHolder's view.
     * @param viewType the view type to be displayed.
     * @return the instantiated ViewHolder.
     */
    protected abstract fun getItemViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    /**
     * Subclasses have to to implement this method which is the counterpart of<br></br>
     * <pre>
     * [androidx.recyclerview.widget.RecyclerView.Adapter.onBindViewHolder]
     * </pre>
     * only called for list item holders.
     *
     * @param holder   the ViewHolder to update
     * @param position the item position
     */
    protected abstract fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    private fun notifyItemChange(oldItem: View?, newItem: View?, position: Int) {
        // Views are compared by identity. Assigning the same view again sends no notification.
        if (newItem !== oldItem) {
            when {
                // Without fine-grained support, any header or footer swap refreshes the whole
                // list.
                !usesFineGrainedInsertionNotify -> notifyDataSetChanged()
                oldItem == null && newItem != null -> notifyItemInserted(position)
                oldItem != null && newItem == null -> notifyItemRemoved(position)
                else -> notifyItemChanged(position)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // These types are only returned while the matching view is set. That keeps the !! from
            // failing.
            TYPE_HEADER -> HeaderViewHolder(headerView!!)
            TYPE_FOOTER -> FooterViewHolder(footerView!!)
            else -> getItemViewHolder(parent, viewType - TYPE_ITEM)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is HeaderViewHolder && holder !is FooterViewHolder) {
            // With a header, adapter position 3 binds item index 2.
            val positionWithoutHeader = if (hasHeader()) position - 1 else position
            onBindItemViewHolder(holder, positionWithoutHeader)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder !is HeaderViewHolder && holder !is FooterViewHolder) {
            onItemViewRecycled(holder)
        }
    }

    override fun getItemCount(): Int {
        // For example, 5 items plus a header and a footer give 7.
        return count + (if (hasHeader()) 1 else 0) + if (hasFooter()) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            isHeader(position) -> TYPE_HEADER
            isFooter(position) -> TYPE_FOOTER
            else -> TYPE_ITEM + getItemItemViewType(getPositionWithoutHeader(position))
        }
    }

    /**
     * Returns null for header and footer positions, otherwise the item at the adjusted index.
     */
    fun getItem(position: Int): T? {
        var pos = position
        return if (hasHeader()) {
            if (pos <= 0) {
                // This is the header
                return null
            }
            --pos
            // After the header offset is removed, index count is the footer row.
            if (!hasFooter() || pos != count) {
                getItemAt(pos)
            } else null
        } else {
            if (!hasFooter() || pos != count) {
                getItemAt(pos)
            } else null
            // This is the footer
        }
    }

    override fun getItemId(position: Int): Long {
        return when {
            isHeader(position) -> ITEM_ID_HEADER
            isFooter(position) -> ITEM_ID_FOOTER
            else -> ITEM_ID_MAX + getItemIdAt(getPositionWithoutHeader(position))
        }
    }


    /**
     * @param index the index to convert
     * @return the view position
     */
    protected fun getPositionForIndex(index: Int): Int {
        // With a header, item index 0 is shown at position 1.
        return index + if (hasHeader()) 1 else 0
    }

    protected open fun getItemIdAt(position: Int): Long {
        return -1
    }

    /**
     * Called when a view created by this adapter has been recycled.
     *
     * A view is recycled when a [LayoutManager] decides that it no longer
     * needs to be attached to its parent [RecyclerView]. This can be because it has
     * fallen out of visibility or a set of cached views represented by views still
     * attached to the parent RecyclerView. If an item view has large or expensive data
     * bound to it such as large bitmaps, this may be a good place to release those
     * resources.
     *
     * @param holder the ViewHolder for the view being recycled
     */
    protected open fun onItemViewRecycled(holder: RecyclerView.ViewHolder) {}

    /**
     * @param position the item position start at 0
     * @return the item view type
     */
    protected open fun getItemItemViewType(position: Int): Int {
        return 0
    }

    private fun getPositionWithoutHeader(position: Int): Int = position - if (hasHeader()) 1 else 0

    private fun isHeader(position: Int): Boolean = position == 0 && hasHeader()

    fun hasHeader(): Boolean = headerView != null

    /**
     * The footer sits right after the items. With 4 items and a header it is at position 5.
     */
    private fun isFooter(position: Int): Boolean = hasFooter() && position == count + if (hasHeader()) 1 else 0

    private fun hasFooter(): Boolean = footerView != null

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view)
    class FooterViewHolder(view: View) : RecyclerView.ViewHolder(view)


    companion object {

        /**
         * Header and footer take types 0 and 1, and item types start at 2.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_FOOTER = 1
        private const val TYPE_ITEM = 2

        private const val ITEM_ID_HEADER = 1L
        private const val ITEM_ID_FOOTER = 2L
        const val ITEM_ID_MAX = 3L
    }
}
