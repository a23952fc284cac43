/*
 * Matches the download path inside the app's URL space but hands it to the system. It fires a
 * generic view intent, so another installed app or the browser resolves it.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import android.content.Intent
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

internal class InternalExternalUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        val PATH_EXPRESSIONS =
            setOf(
                "/download"
            )
    }

    override fun execute(context: Context) {
        Intent(Intent.ACTION_VIEW, url).startActivity(context)
    }
}
