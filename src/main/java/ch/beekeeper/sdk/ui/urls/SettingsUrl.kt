/*
 * Routes a matched settings link by its second path segment to the profile editor, to the
 * notification settings, or otherwise to the general settings screen.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import ch.beekeeper.sdk.ui.activities.SettingsActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class SettingsUrl(result: MatchResult) : MatchedInternalUrl(result) {

    /**
     * Segment 1 is the one after "settings", so "/settings/notifications" gives "notifications"
     * and bare "/settings" gives null.
     */
    val section: String?
        get() = url.pathSegments.getOrNull(1)

    override fun execute(context: Context) {
        // "account" and null have no branch of their own and fall through to else, which opens the
        // general settings screen.
        when (section) {
            PATH_PROFILE_SETTINGS -> openProfileEditor(context)
            PATH_NOTIFICATION_SETTINGS -> {
                // Outside SettingsActivity the general settings screen is started first and the
                // notification screen after it. When the context already is SettingsActivity, only
                // the notification screen is started.
                if (context !is SettingsActivity) {
                    openSettings(context)
                }

                openNotificationSettings(context)
            }
            else -> openSettings(context)
        }
    }

    private fun openSettings(context: Context) {
        val intent = SettingsActivity.IntentBuilder(context).build()

        intent.startActivity(context)
    }

    private fun openProfileEditor(context: Context) {
        val intent = ProfileActivity.IntentBuilder(context).build()

        intent.startActivity(context)
    }

    private fun openNotificationSettings(context: Context) {
        val intent = NotificationSettingsActivity.IntentBuilder(context).build()

        intent.startActivity(context)
    }

    companion object {
        private const val PATH_PROFILE_SETTINGS = "profile"
        private const val PATH_ACCOUNT_SETTINGS = "account"
        private const val PATH_NOTIFICATION_SETTINGS = "notifications"

        val PATH_EXPRESSIONS = setOf(
            "/settings",
            "/settings/$PATH_PROFILE_SETTINGS",
            "/settings/$PATH_ACCOUNT_SETTINGS",
            "/settings/$PATH_NOTIFICATION_SETTINGS"
        )
    }
}
