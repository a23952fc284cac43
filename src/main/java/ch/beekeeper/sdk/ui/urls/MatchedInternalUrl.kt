/*
 * Base for routed links: the URL always comes from the match result, which subclasses also use to
 * read captured variables.
 */
package ch.beekeeper.sdk.ui.urls

import android.net.Uri

abstract class MatchedInternalUrl(protected val result: MatchResult) : MatchedUrl() {
    override val url: Uri
        get() = result.url
}
