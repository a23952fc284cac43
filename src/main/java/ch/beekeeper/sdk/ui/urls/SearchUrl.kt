/*
 * Opens a matched search link in the internal browser. The link's path and query are kept, and a
 * "bkpr_title" parameter holding the localized search title is added.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class SearchUrl(result: MatchResult) : MatchedInternalUrl(result) {
    override fun execute(context: Context) {
        // The title is read from resources at execute time, so it follows the context's current
        // locale.
        val searchUri = url.buildUpon().appendQueryParameter("bkpr_title", context.getString(R.string.title_search)).build()
        val intent = InternalBrowserActivity.IntentBuilder(context, searchUri).build()
        intent.startActivity(context)
    }

    companion object {
        val PATH_EXPRESSIONS = setOf("/search", "/search/*")
    }
}
