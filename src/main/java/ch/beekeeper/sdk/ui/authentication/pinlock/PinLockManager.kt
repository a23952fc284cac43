/*
 * Decides when a PIN lock screen must be shown, launches the prompt or setup screen, and saves PIN
 * changes and failed-attempt counts to the stored account. The PIN and an expiry timestamp live
 * only in memory. initPinCode seeds the PIN, and resetTimeout opens a five-minute window during
 * which no entry is needed. Account writes go through updateAccount, which fetches the
 * credentials, copies the token bundle with one field changed, saves it and resolves with that
 * bundle.
 */
package ch.beekeeper.sdk.ui.authentication.pinlock

import android.app.Activity
import android.content.Intent
import ch.beekeeper.sdk.core.client.v2.dto.TokenBundle
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.authentication.AccountCredentialsDTO
import ch.beekeeper.sdk.ui.authentication.AccountManagerHelper
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import javax.inject.Singleton
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.minutes
import org.jdeferred.DoneFilter
import org.jdeferred.Promise

@Singleton
class PinLockManager
constructor(val preferences: UserPreferences) {

    private var pinCode: String? = null
    // Epoch milliseconds until which the PIN stays unlocked; the starting 0 is already past, so
    // entry is required until resetTimeout runs.
    private var timeoutTime: Long = 0

    // True only when the feature flag asks for a PIN lock and either no PIN is set or the unlock
    // window has passed.
    val isPinCodeEntryRequired: Boolean
        get() = preferences.featureFlags.requiresPinLock() && (!isPinCodeConfigured || isExpired())

    private val isPinCodeConfigured: Boolean
        get() = pinCode != null

    fun showPinLock(activity: BaseActivity) {
        // Zeroing the expiry keeps the lock required while the prompt or setup screen is open.
        timeoutTime = 0L
        if (isPinCodeConfigured) {
            activity.startActivityForResult(Intent(activity, PinLockPromptActivity::class.java), REQUEST_ENTER_PIN)
        } else {
            activity.startActivityForResult(Intent(activity, PinLockConfigureActivity::class.java), REQUEST_CONFIGURE_PIN)
        }
    }

    fun isExpired() = timeoutTime < System.currentTimeMillis()

    fun handlePinEntry(activity: BaseActivity, requestCode: Int, resultCode: Int) {
        // Other request codes pass through untouched; a cancelled or failed PIN screen closes the
        // whole app.
        if (requestCode == REQUEST_ENTER_PIN || requestCode == REQUEST_CONFIGURE_PIN) {
            if (resultCode != Activity.RESULT_OK) {
                ActivityStackUtil.closeApp(activity)
            }
        }
    }

    fun isPinCorrect(pinCode: String) = this.pinCode == pinCode

    fun resetTimeout() {
        // With PIN_TIMEOUT at five minutes, a call at 1,000,000 ms sets the expiry to 1,300,000
        // ms.
        timeoutTime = System.currentTimeMillis() + PIN_TIMEOUT.toMilliseconds
    }

    fun configurePinCode(activity: Activity, pinCode: String): Promise<TokenBundle, Exception, Unit> {
        resetTimeout()
        // The in-memory PIN changes at once, before the asynchronous account write finishes.
        this.pinCode = pinCode
        return updateAccount(activity) { accountManagerData ->
            val bundle = accountManagerData.tokenBundle.copy(pinCode = pinCode)
            AccountManagerHelper.updateAccount(activity, accountManagerData.domainName, bundle)
            bundle
        }
    }

    fun incrementAttemptCounter(activity: Activity): Promise<TokenBundle, Exception, Unit> {
        return updateAccount(activity) { accountManagerData ->
            val attempt = accountManagerData.tokenBundle.pinAttempts + 1
            val bundle = accountManagerData.tokenBundle.copy(pinAttempts = attempt)
            AccountManagerHelper.updateAccount(activity, accountManagerData.domainName, bundle)
            bundle
        }
    }

    fun resetAttemptCounter(activity: Activity): Promise<TokenBundle, Exception, Unit> {
        return updateAccount(activity) { accountManagerData ->
            val bundle = accountManagerData.tokenBundle.copy(pinAttempts = 0)
            AccountManagerHelper.updateAccount(activity, accountManagerData.domainName, bundle)
            bundle
        }
    }

    private fun updateAccount(activity: Activity, transformation: (AccountCredentialsDTO) -> TokenBundle)
    : Promise<TokenBundle, Exception, Unit> {
        // The transformation runs only after the credentials arrive; if fetching fails, the
        // promise fails and no bundle is written.
        return AccountManagerHelper(activity).fetchAuthToken()
                .then(DoneFilter<AccountCredentialsDTO, TokenBundle> { transformation(it) })
    }

    // A null PIN leaves the lock unconfigured, so the next showPinLock opens the setup screen.
    fun initPinCode(pinCode: String?) {
        this.pinCode = pinCode
    }

    companion object {

        private const val REQUEST_ENTER_PIN = 68
        private const val REQUEST_CONFIGURE_PIN = 69
        const val PIN_LENGTH = 4

        val PIN_TIMEOUT: TimeValue = 5.minutes
        val RESET_TIMEOUT_INTERVAL: TimeValue = 3.minutes

        /**
         * Checks length alone, so any four characters pass, digits or not.
         */
        fun isValidPinCode(pinCode: String) = pinCode.length == PIN_LENGTH
    }
}
