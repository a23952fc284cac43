/*
 * Common contract for every handled link: the URI it carries, a validity check, and two entry
 * points. The performer overload lets tabbed screens switch tabs, and by default it just calls the
 * context-only execute.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import android.net.Uri
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler

abstract class MatchedUrl {

    abstract val url: Uri

    /**
     * Always true unless a subclass restricts it.
     */
    open fun isValid() = true

    // no action optimized for tabbed activities
    open fun execute(context: Context, performer: IntentHandler.Performer) = execute(context)

    abstract fun execute(context: Context)

}
