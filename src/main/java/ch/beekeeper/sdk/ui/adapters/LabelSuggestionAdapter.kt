/*
 * Fetches label suggestions for one stream from the network as the user types and shows each one
 * as a plain dropdown text row. Suggestions for labels already present in the editable label
 * adapter are dropped, and a chosen suggestion is inserted with a trailing space.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ch.beekeeper.sdk.core.model.Suggestion

import java.io.IOException

/**
 * Adapter delivering suggestions for labels based on user input
 *
 * This class is for internal use only
 * @suppress
 */
class LabelSuggestionAdapter(
        context: Context,
        private val streamId: Int,
        private val labelAdapter: EditableLabelAdapter,
) : NetworkSuggestionAdapter<Suggestion>(context) {

    /**
     * The call runs synchronously through execute. A null body yields an empty list, and an
     * IOException is caught and turned into an empty list instead of being propagated.
     */
    override fun fetchSuggestions(query: String): List<Suggestion> = try {
        (client.streams.getLabelSuggestions(streamId, query).execute().body()?.toMutableList() ?: mutableListOf()).apply {
            // Drop suggestions for labels that are already present
            removeAll { labelAdapter.hasLabel(it.value) }
        }
    } catch (e: IOException) {
        listOf()
    }

    override fun getSuggestionString(item: Suggestion): String = "${item.value} "

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(
                android.R.layout.simple_spinner_dropdown_item, parent, false)
        (view as TextView).text = getItem(position).value
        return view
    }
}
