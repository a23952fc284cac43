/*
 * Opens the admin dashboard path, and any single subpath under it, in the in-app browser. The page
 * title is passed as a query parameter.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

internal class DashboardUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        val PATH_EXPRESSIONS =
            setOf(
                "/dashboard",
                "/dashboard/*"
            )
    }

    override fun execute(context: Context) {
        // The local url shadows the inherited property. It is a copy of the matched link with the
        // localized dashboard title appended as bkpr_title, which the browser screen receives.
        val url = url.buildUpon()
            .appendQueryParameter("bkpr_title", context.getString(R.string.title_admin_dashboard))
            .build()

        InternalBrowserActivity.IntentBuilder(context, url).build().startActivity(context)
    }
}
