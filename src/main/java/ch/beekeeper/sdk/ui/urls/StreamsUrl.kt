/*
 * Routes the streams link paths. With a performer it switches to the tab named by the streams
 * fragment class. With only a context it restarts the app at the home screen and passes this link
 * on as its data.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.fragments.StreamsFragment
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler

open class StreamsUrl(result: MatchResult): MatchedInternalUrl(result) {

    override fun execute(context: Context, performer: IntentHandler.Performer) {
        performer.switchTab(StreamsFragment::class.java.name) as? StreamsFragment
    }

    override fun execute(context: Context) {
        ActivityStackUtil.restartAppWithUrl(context, url)
    }

    companion object {
        /**
         * Both the singular and the plural spelling lead to the same handling.
         */
        val PATH_EXPRESSIONS = setOf(
            "/streams",
            "/stream"
        )
    }
}
