/*
 * Shows two one-off alert dialogs from the given context: one warns that Google Play services are
 * unavailable, and the other asks the user to turn on app notifications and then opens the system
 * notification settings. Both read and write flags in the injected UserPreferences, so the
 * constructor's injection must finish before either prompt method runs. The notification prompt
 * only appears when Play services are available. Each dialog stops reappearing only once its
 * positive button has been pressed.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import javax.inject.Inject
import me.sargunvohra.lib.ktunits.seconds

class PushNotificationAvailabilityChecker(private val context: Context) {

    @Inject
    lateinit var preferences: UserPreferences

    init {
        // Fills the lateinit preferences field; a prompt method that ran before this would throw.
        injectDependencies(context)
    }

    fun promptPlayStoreServicesAvailabilityIfNecessary() {
        // Once the user has confirmed the warning, it is not shown again, even if Play services
        // stay unavailable.
        if (preferences.acceptedPlayServicesError) return

        if (!isPlayServicesAvailable()) {
            val builder = AlertDialog.Builder(context)
                .setTitle(R.string.error_google_play_service_title)
                .setMessage(R.string.error_google_play_service_message)
                .setPositiveButton(R.string.btn_ok) { _, _ ->
                    preferences.acceptedPlayServicesError = true
                }
            builder.showIfPossible()
        }
    }

    fun promptActivatePushNotificationIfNecessary() {
        if (!isPlayServicesAvailable()) return

        if (preferences.activatePushNotificationDialogShown || NotificationManagerCompat.from(context).areNotificationsEnabled()) return

        val builder = AlertDialog.Builder(context)
            .setTitle(R.string.title_no_user_notifications)
            .setMessage(R.string.message_no_user_notifications)
            .setPositiveButton(R.string.button_text_no_user_notifications) { _, _ ->
                preferences.activatePushNotificationDialogShown = true
                openNotificationsSettings()
            }

        builder.showIfPossible()
    }

    private fun openNotificationsSettings() {
        val intent = Intent()

        // Lollipop up to N use the raw action string with "app_package" and "app_uid" extras; O
        // and later switch to the public constant and EXTRA_APP_PACKAGE; older versions open this
        // package's app details screen instead.
        when {
            SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"

                when {
                    SDK_INT >= Build.VERSION_CODES.O -> {
                        intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    }
                    else -> intent.putExtra("app_package", context.packageName)
                }
                intent.putExtra("app_uid", context.applicationInfo.uid)
            }
            else -> {
                intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.data = Uri.parse("package:" + context.packageName)
            }
        }
        intent.startActivity(context)
    }

    private fun isPlayServicesAvailable(): Boolean {
        val googleAPI = GoogleApiAvailability.getInstance()
        val resultCode = googleAPI.isGooglePlayServicesAvailable(context)
        // Any result other than SUCCESS, such as a required update, counts as unavailable.
        return resultCode == ConnectionResult.SUCCESS
    }

    companion object {
        val DISPLAY_DELAY = 3.seconds
    }

}
