/*
 * Sets the count on the app's launcher icon badge. Any failure is logged and not rethrown. The
 * class is open so that updateBadge can be overridden.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context
import ch.beekeeper.sdk.core.logging.Logging
import javax.inject.Singleton
import me.leolin.shortcutbadger.ShortcutBadger

@Singleton
open class LauncherNotificationBadgeManager(private val context: Context) {

    open fun updateBadge(count: Int) {
        try {
            ShortcutBadger.applyCount(context, count)
        } catch (e: Throwable) {
            Logging.exception(this.javaClass.name, e)
        }
    }
}
