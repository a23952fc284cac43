package ch.beekeeper.sdk.ui.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

/**
 * Centralizes methods of dialing phone number
 */
internal object PhoneUtils {

    /**
     * Utility method used to verify ability to call phone numbers
     * Returns whether or not the device can call phones
     */
    fun canCallPhoneNumbers(context: Context): Boolean {
        // This only checks the hardware feature. Whether a dialer app exists is handled in
        // callPhoneNumber.
        return context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
    }

    /**
     * Utility method used to call phone numbers
     * Shows dialer with specified phone number filled inside
     */
    fun callPhoneNumber(context: Context, phoneNumber: String) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed. If no app handles
        // it, a snackbar is shown only when the context is a BaseActivity; otherwise nothing
        // happens.
        try {
            Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phoneNumber")).startActivity(context)
        } catch (e: ActivityNotFoundException) {
            (context as? BaseActivity)?.showSnackbar(R.string.error_action_failed)
        }
    }
}
