/*
 * Opens the terms-of-service link in the in-app browser, after adding query parameters that ask
 * for an HTML page and pass a localized title.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class TermsOfServiceUrl(result: MatchResult): MatchedInternalUrl(result) {

    override fun execute(context: Context) {

        // Builds on the matched link, so any existing query is kept and the two parameters are
        // appended to it, e.g. "?a=1" becomes "?a=1&format=html&bkpr_title=…".
        val htmlUrl = url.buildUpon()
            .appendQueryParameter("format", "html")
            .appendQueryParameter("bkpr_title", context.getString(R.string.title_terms_of_service))
            .build()

        val intent = InternalBrowserActivity.IntentBuilder(context, htmlUrl)
            .build()

        intent.startActivity(context)
    }

    companion object {
        const val PATH_EXPRESSION = "/terms-of-service"
    }
}
