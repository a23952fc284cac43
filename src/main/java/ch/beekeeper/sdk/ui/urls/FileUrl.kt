/*
 * Opens file API links, matching any single segment after the files path, in the attachment
 * screen. The matched URL is passed to that screen unchanged.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.activities.AttachmentActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

internal class FileUrl(result: MatchResult) : MatchedInternalUrl(result) {

    companion object {
        const val PATH_EXPRESSION = "/api/2/files/*"
    }

    override fun execute(context: Context) {
        AttachmentActivity.IntentBuilder(context, url).build().startActivity(context)
    }
}
