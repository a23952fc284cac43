/*
 * Shows the fairplay rules page in the in-app browser. The matched URL gets an HTML format
 * parameter and a localized title before the browser screen is launched.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

internal class FairplayUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        const val PATH_EXPRESSION = "/fairplay"
    }

    override fun execute(context: Context) {
        // Both parameters are appended to whatever query the link already carries. For example,
        // "/fairplay" becomes "/fairplay?format=html&bkpr_title=…".
        val url = url.buildUpon()
            .appendQueryParameter("format", "html")
            .appendQueryParameter("bkpr_title", context.getString(R.string.title_fairplay_rules))
            .build()

        InternalBrowserActivity.IntentBuilder(context, url).build().startActivity(context)
    }
}
