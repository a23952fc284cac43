/*
 * Base for suggestion lists filled from a network query. Its Filter fetches results on the
 * filter's worker thread through the subclass's fetchSuggestions. It then swaps them into
 * suggestions when results are published, and posts each change of searching state to the main
 * looper before notifying the list. Subclasses decide which input triggers a fetch, how it becomes
 * a query and how an item is written back as text.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.os.Handler
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import javax.inject.Inject

abstract class NetworkSuggestionAdapter<T>(protected val context: Context) : BaseAdapter(), Filterable {

    @Inject lateinit var client: BeekeeperClient

    /**
     * True from the start of a filter pass until its results are published. It only changes on the
     * main thread, via notifyChanged.
     */
    internal var isSearching = false
        private set

    internal var suggestions: List<T>? = null

    private val handler = Handler(context.mainLooper)

    private val filterObject: Filter by lazy {
         object : Filter() {
            /**
             * Keeps the last fetch so publishResults reads it instead of the values in
             * FilterResults.
             */
            private var newSuggestions: List<T>? = null

            override fun performFiltering(constraint: CharSequence?): FilterResults {
                // Filtering runs off the main thread, so the searching flag is posted rather than
                // set here.
                notifyChanged(true)

                return FilterResults().apply {
                    when {
                        constraint != null && enableFilter(constraint) -> {
                            newSuggestions = fetchSuggestions(getQueryString(constraint))
                            values = newSuggestions
                            count = newSuggestions!!.size
                        }
                        else -> {
                            newSuggestions = null
                            values = null
                            count = 0
                        }
                    }
                }
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults) {
                suggestions = newSuggestions
                notifyChanged(false)
            }

            override fun convertResultToString(resultValue: Any) = getSuggestionString(resultValue as T).orEmpty()
        }
    }

    init {
        injectDependencies(context)
    }

    internal fun notifyChanged(newSearching: Boolean) {
        handler.post {
            isSearching = newSearching
            notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return suggestions?.size ?: 0
    }

    override fun getItem(position: Int): T {
        return suggestions!![position]
    }

    override fun getFilter(): Filter {
        return filterObject
    }

    protected open fun getQueryString(text: CharSequence): String {
        return text.toString()
    }

    protected open fun enableFilter(text: CharSequence): Boolean {
        return true
    }

    protected abstract fun getSuggestionString(item: T): String?

    protected abstract fun fetchSuggestions(query: String): List<T>
}
