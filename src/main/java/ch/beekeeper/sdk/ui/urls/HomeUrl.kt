/*
 * Handles links to the app root. It leaves the current screen alone when that screen is already
 * the home activity, and otherwise restarts the app on the link.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil

internal class HomeUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        val PATH_EXPRESSIONS =
            setOf(
                "/",
                "/app"
            )
    }

    override fun execute(context: Context) {
        // Restarting while already on the home screen would only rebuild the same stack, so the
        // home screen treats this link as a no-op.
        if (context !is HomeActivity) {
            ActivityStackUtil.restartAppWithUrl(context, url)
        }
    }
}
