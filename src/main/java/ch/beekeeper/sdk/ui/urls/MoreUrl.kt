/*
 * Routes the more link. On a tabbed screen it only selects the more tab. Anywhere else it restarts
 * the app with the link, since there is no tab to switch to.
 */
package ch.beekeeper.sdk.ui.urls

import ch.beekeeper.sdk.ui.fragments.BaseFragment
import android.content.Context
import ch.beekeeper.sdk.ui.fragments.MoreFragment
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler

internal class MoreUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        const val PATH_EXPRESSION = "/more"
    }

    override fun execute(context: Context, performer: IntentHandler.Performer) {
        val tabName = MoreFragment::class.java.name
        // Only the tab switch happens here; no activity is started.
        performer.switchTab<BaseFragment>(tabName)
    }

    override fun execute(context: Context) {
        // No tab performer is available in this path, so the link is handed to a fresh app start.
        ActivityStackUtil.restartAppWithUrl(context, url)
    }
}
