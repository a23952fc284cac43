/*
 * Suggests user profiles while the typed text starts with '@' followed by at least one character,
 * sending the rest of the text as the query. The fetched suggestions are shown as rows between a
 * header and a footer. The header shows a progress bar while a search runs and a no-results text
 * once a search ends empty, and the footer carries a tinted search icon. A chosen item becomes a
 * string, and the header and footer are told apart from real suggestions by reference to the two
 * sentinel items.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ch.beekeeper.sdk.core.model.Suggestion
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import com.bumptech.glide.RequestManager
import java.io.IOException

class UserSuggestionAdapter(context: Context, private val glide: RequestManager) : HeaderFooterNetworkSuggestionAdapter<Suggestion>(context) {

    companion object {
        const val OPTION_SEARCH = "search"
    }

    /**
     * These sentinel instances are returned as the header and footer items, and
     * getSuggestionString recognises them only by reference, not by their field values.
     */
    private val headerSuggestion = Suggestion()
    private val footerSuggestion = Suggestion()

    override fun fetchSuggestions(query: String): List<Suggestion> {
        return try {
            // A null response body and an IOException both give an empty list, so a failed lookup
            // shows up as no results rather than as an error.
            client.profiles.getProfileSuggestions(query).execute().body() ?: emptyList<Suggestion>()
        } catch (e: IOException) {
            emptyList<Suggestion>()
        }
    }

    override fun getHeaderItem(): Suggestion = headerSuggestion

    override fun getFooterItem(): Suggestion = footerSuggestion

    public override fun getItemView(position: Int, convertView: View?, parent: ViewGroup): View {
        val convView = convertView ?: inflateItemView(parent)

        val item = getItem(position)

        convView.findViewById<TextView>(R.id.display_name).text = item.value
        convView.findViewById<TextView>(R.id.display_name_extension).text = item.extension

        // A missing or empty avatar clears the image, so a recycled row drops the previous
        // user's picture.
        convView.findViewById<AvatarView>(R.id.beekeeper_user_suggestion_avatar).setAvatarUrl(item.avatar, glide)

        return convView
    }

    private fun inflateItemView(parent: ViewGroup?) =
            LayoutInflater.from(context).inflate(R.layout.user_suggestion_item, parent, false)

    override fun getHeaderView(convertView: View?, parent: ViewGroup): View {
        val convView = convertView ?: inflateHeaderView(parent)
        val searching = convView.findViewById<ThemedSmoothProgressBar>(R.id.suggestion_searching)
        // The progress bar is started or stopped on every bind, so a recycled header always
        // matches the current search state.
        if (isSearching) {
            searching.progressiveStart()
        } else {
            searching.progressiveStop()
        }

        //"No results" text
        val noResults = convView.findViewById<View?>(R.id.suggestion_no_results)
        // Elvis binds tighter than &&, so a null suggestion list counts as empty, and the text
        // shows only when no search is running and nothing was found.
        noResults?.setVisible(!isSearching && suggestions?.isEmpty() ?: true)

        return convView
    }

    override fun getFooterView(convertView: View?, parent: ViewGroup): View {
        // The tint is applied only when the footer is freshly inflated, because a recycled footer
        // view already carries it.
        val view = convertView ?: inflateFooterView(parent).also {
            val searchIcon = it.findViewById<ImageView>(R.id.search_icon)
            searchIcon.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        }

        return view
    }

    private fun inflateFooterView(parent: ViewGroup?) =
            LayoutInflater.from(context).inflate(R.layout.user_suggestion_footer_item, parent, false)

    private fun inflateHeaderView(parent: ViewGroup?) =
            LayoutInflater.from(context).inflate(R.layout.user_suggestion_header_item, parent, false)

    override fun enableFilter(text: CharSequence): Boolean {
        return text.length > 1 && text[0] == '@'
    }

    override fun getQueryString(text: CharSequence) = text.subSequence(1, text.length).toString()

    /**
     * The header maps to null, the footer to OPTION_SEARCH, and any other item to its key and
     * value joined by '|'; for example, key 7 with value Ab gives "7|Ab".
     */
    override fun getSuggestionString(item: Suggestion): String? {
        if (item === headerSuggestion) {
            return null
        } else if (item === footerSuggestion) {
            return OPTION_SEARCH
        }
        return """${item.key}|${item.value}"""
    }
}
