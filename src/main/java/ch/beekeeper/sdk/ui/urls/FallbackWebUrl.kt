/*
 * Wraps an arbitrary URI that no route matched and opens it in the in-app browser. It carries its
 * own URI instead of a match result.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import android.net.Uri
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

internal class FallbackWebUrl(override val url: Uri) : MatchedUrl() {

    /**
     * Valid only when the browser screen reports that it supports this URI, so callers can drop
     * unsupported links.
     */
    override fun isValid() = InternalBrowserActivity.isSupported(url)

    override fun execute(context: Context) =
        InternalBrowserActivity
            .IntentBuilder(context, url)
            .build()
            .startActivity(context)
}
