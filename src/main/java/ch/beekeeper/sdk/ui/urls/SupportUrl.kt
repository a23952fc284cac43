/*
 * Opens the support screen for the support path by building its intent and starting it from the
 * given context.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.activities.SupportActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class SupportUrl(result: MatchResult): MatchedInternalUrl(result) {

    override fun execute(context: Context) {

        val intent = SupportActivity.IntentBuilder(context)
            .build()

        intent.startActivity(context)
    }
    companion object {
        const val PATH_EXPRESSION = "/support"
    }
}
