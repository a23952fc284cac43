/*
 * Opens a matched privacy policy link in the internal browser, after adding query parameters that
 * ask for HTML and give the screen a localized title.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class PrivacyPolicyUrl(result: MatchResult) : MatchedInternalUrl(result) {
    override fun execute(context: Context) {
        // buildUpon keeps the link's path and existing query, so these two parameters are added
        // after any parameters already present.
        val privacyPolicyUri = url.buildUpon()
            .appendQueryParameter("format", "html")
            .appendQueryParameter("bkpr_title", context.getString(R.string.title_privacy_policy))
            .build()

        val intent = InternalBrowserActivity.IntentBuilder(context, privacyPolicyUri)
            .build()

        intent.startActivity(context)
    }

    companion object {
        const val PATH_EXPRESSION = "/privacy-policy"
    }
}
