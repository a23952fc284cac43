/*
 * Asks the user to type a new PIN twice and saves it once both entries match. onPinEntered keeps
 * the first entry in enteredPinCode and compares the second entry with it. On a match, savePinCode
 * hands the PIN to the pin lock manager and finishes with RESULT_OK after a short delay. On a
 * mismatch it clears the stored entry and shows an error that resets after two seconds. Back shows
 * a warning offering to stay or log out.
 */
package ch.beekeeper.sdk.ui.authentication.pinlock

import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.authentication.AuthenticationCanceledException
import ch.beekeeper.sdk.ui.authentication.LogoutManager
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.extensions.attachTo

import me.sargunvohra.lib.ktunits.seconds

/**
 * Configure a new pin-code
 */
class PinLockConfigureActivity : BasePinLockActivity() {

    //---- View model properties -------------------------------------------------------------------

    private var enteredPinCode: String = ""

    //---- State properties ------------------------------------------------------------------------

    private val resetInstructions = Runnable {
        // Posted after a mismatch to restore the first-step prompt. Every new entry removes it, so
        // a stale reset cannot overwrite newer text.
        instructionView.setText(R.string.instruction_setup_pin_code)
    }

    /**
     * Prevents repeated back presses from stacking warning dialogs. The dialog's dismiss listener
     * clears it.
     */
    private var isWarningDialogShowing = false

    //---- Lifecycle methods -----------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instructionView.setText(R.string.instruction_setup_pin_code)

        // The intro dialog appears only when isRecreated is false.
        if (!isRecreated) showInitialMessage()
    }

    private fun showInitialMessage() {
        AlertDialog.Builder(context)
            .setMessage(R.string.message_pin_lock_intro)
            .setPositiveButton(R.string.btn_ok, null)
            .showIfPossible()
    }

    override fun onPinEntered(pinCode: String) {
        handler.removeCallbacks(resetInstructions)
        // Empty means the first entry is still awaited. For example, 1234 then 1234 saves the PIN,
        // while 1234 then 5678 starts over from the first entry.
        if (enteredPinCode.isEmpty()) {
            enteredPinCode = pinCode
            instructionView.setText(R.string.instruction_setup_pin_code_confirm)
            pinLockView.pinCode = ""
        } else {
            if (enteredPinCode == pinCode) {
                instructionView.setText(R.string.message_pin_code_accepted)
                savePinCode()
            } else {
                enteredPinCode = ""
                instructionView.setText(R.string.error_pin_codes_do_not_match)
                handler.postDelayed(resetInstructions, INSTRUCTION_RESET_DELAY)
                pinLockView.pinCode = ""
            }
        }
    }

    private fun savePinCode() {
        // Input is disabled while saving so a further entry cannot start a second save. It is
        // re-enabled only on failure.
        pinLockView.isEnabled = false
        pinLockManager.configurePinCode(this, enteredPinCode)
            .done {
                // The delay keeps the accepted message visible before the activity closes.
                handler.postDelayed({
                    setResult(RESULT_OK)
                    finish()
                }, SUCCESS_DELAY)
            }
            .fail { e ->
                pinLockView.isEnabled = true
                // Cancellation is not logged. enteredPinCode is kept, so the next entry is
                // compared against the first one again.
                if (e !is AuthenticationCanceledException) logException(e)
                instructionView.setText(R.string.instruction_setup_pin_code_confirm)
            }
    }

    override fun onBackPressed() {
        if (!isWarningDialogShowing) {
            isWarningDialogShowing = true
            showCancelWarning()
        }
    }

    private fun showCancelWarning() {
        AlertDialog.Builder(context)
            .setMessage(R.string.warning_leave_app_without_setting_up_pin_code)
            .setPositiveButton(R.string.btn_cancel, null)
            .setNegativeButton(R.string.btn_logout) { _, _ ->
                pinLockView.isEnabled = false
                // Logout is tied to destroyer, its progress drives the loading indicator, and the
                // activity finishes whether logout succeeds or fails.
                LogoutManager(this)
                    .ownedBy(destroyer)
                    .logout(false)
                    .always { _, _, _ ->
                        finish()
                    }
                    .attachTo(loadingIndicator)
            }
            .setOnDismissListener {
                isWarningDialogShowing = false
            }
            .showIfPossible()
    }

    companion object {
        private val INSTRUCTION_RESET_DELAY = 2.seconds
        /**
         * Internal rather than private, so other code in the module can read this delay.
         */
        internal val SUCCESS_DELAY = 1.seconds
    }
}
