/*
 * Gates the app behind a PIN, with fingerprint unlock as an alternative on Android M and later.
 * Wrong PINs count up through a local counter, which is then replaced by the count that
 * pinLockManager stores. Warnings begin when three or fewer tries remain, and logout is scheduled
 * when none remain. Fingerprint events and PIN feedback use separate handlers, so clearing one set
 * of delayed UI updates leaves the other running. Any successful unlock resets the stored attempt
 * counter and the timeout, then finishes with RESULT_OK.
 */
package ch.beekeeper.sdk.ui.authentication.pinlock

import android.os.Build
import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.postDelayed
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.authentication.AuthenticationCanceledException
import ch.beekeeper.sdk.ui.authentication.LogoutManager
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.QuantityStrings
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import ch.beekeeper.sdk.ui.utils.tasks.DestroyableHandler

import kotterknife.bindView

import me.sargunvohra.lib.ktunits.milliseconds
import me.sargunvohra.lib.ktunits.seconds

@Suppress("DEPRECATION")
class PinLockPromptActivity : BasePinLockActivity() {

    /**
     * Starts at 0 on each creation, but after each non-final wrong PIN it is overwritten by the
     * stored count, so later checks follow the persisted value.
     */
    private var attempts = 0

    private val logoutManager by lazy { destroyer.own(LogoutManager(this)) }
    private val fingerprintHelper by lazy { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) restarter.own(FingerprintHelper(context)) else null }
    /**
     * The && short-circuit keeps the !! from being evaluated below M, where fingerprintHelper is
     * null.
     */
    private val fingerprintAuthAvailable by lazy { Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintHelper!!.isFingerprintAuthAvailable() }
    private val fingerprintIcon by bindView<ImageView>(R.id.fingerprint_icon)
    private val fingerprintInstructions by bindView<TextView>(R.id.fingerprint_instructions)
    private val fingerprintHandler by lazy { destroyer.own(DestroyableHandler()) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instructionView.setText(R.string.instruction_enter_pin_code)
        pinLockView.setHelpButtonClickListener { showHelpDialog() }
        fingerprintIcon.setVisible(fingerprintAuthAvailable)
        // The icon is shown, and events are subscribed to, only when fingerprint authentication is
        // reported as available.
        if (fingerprintAuthAvailable) {
            fingerprintHelper?.events?.let { events ->
                restarter.own(RestarterUtil.attach(events) { (type, message) ->
                    fingerprintHandler.removeAllCallbacks()
                    when (type) {
                        FingerprintHelper.EventType.HELP_NEEDED -> onFingerprintHelpNeeded(message!!)
                        // An error without a message falls back to the generic "not recognized"
                        // text.
                        FingerprintHelper.EventType.ERROR -> onFingerprintError(message ?: getString(R.string.error_fingerprint_not_recognized))
                        FingerprintHelper.EventType.SUCCESS -> onFingerprintAccepted()
                    }
                })
            }
        }
    }

    /**
     * Cancel just closes the dialog. Logout disables PIN entry first, so no PIN can be typed while
     * logging out.
     */
    private fun showHelpDialog() {
        AlertDialog.Builder(context)
            .setMessage(R.string.message_pin_lock_help)
            .setNegativeButton(R.string.btn_logout) { _, _ ->
                pinLockView.isEnabled = false
                logout()
            }
            .setPositiveButton(R.string.btn_cancel, null)
            .showIfPossible()
    }

    private fun logout() {
        logoutManager.logout(false).attachTo(loadingIndicator)
    }

    /**
     * Shakes the icon and shows the message in the warning colour with the error icon, then
     * restores the idle state after FINGERPRINT_RESET_DELAY.
     */
    private fun onFingerprintError(message: CharSequence) {
        fingerprintIcon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.shake))
        fingerprintInstructions.setVisible(true)
        fingerprintInstructions.text = message
        fingerprintInstructions.setTextColor(color(R.color.warning))
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_error)
        resetFingerprintInstructionsAfterDelay()
    }

    private fun onFingerprintHelpNeeded(message: CharSequence) {
        fingerprintInstructions.setVisible(true)
        fingerprintInstructions.text = message
        fingerprintInstructions.setTextColor(color(R.color.default_text))
        resetFingerprintInstructionsAfterDelay()
    }

    /**
     * Stops the sensor and shows the success state, then waits FINGERPRINT_SUCCESS_DELAY (500 ms)
     * so that state is visible before the screen finishes.
     */
    private fun onFingerprintAccepted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            fingerprintHelper?.stop()
        }
        fingerprintInstructions.setVisible(true)
        fingerprintInstructions.setText(R.string.message_fingerprint_recognized)
        fingerprintInstructions.setTextColor(color(R.color.fingerprint_success))
        fingerprintIcon.setImageResource(R.drawable.ic_fingerprint_success)
        fingerprintHandler.postDelayed({ onAuthenticationSuccess() }, FINGERPRINT_SUCCESS_DELAY)
    }

    private fun resetFingerprintInstructionsAfterDelay() {
        fingerprintHandler.postDelayed({
            fingerprintInstructions.setVisible(false)
            fingerprintIcon.setImageResource(R.drawable.ic_fingerprint)
        }, FINGERPRINT_RESET_DELAY)
    }

    /**
     * Entry stays disabled until a success finishes the screen, a reset re-enables it, or logout
     * runs.
     */
    override fun onPinEntered(pinCode: String) {
        pinLockView.isEnabled = false
        if (pinLockManager.isPinCorrect(pinCode)) {
            instructionView.setText(R.string.message_pin_code_accepted)
            onAuthenticationSuccess()
        } else {
            onPinEnteredIncorrectly()
        }
    }

    /**
     * Failing to reset the counter does not block unlock: the error is logged unless it is a
     * cancellation, and the always block still resets the timeout and finishes with RESULT_OK.
     */
    private fun onAuthenticationSuccess() {
        pinLockManager.resetAttemptCounter(this)
            .fail { error -> if (error !is AuthenticationCanceledException) logException(error) }
            .always { _, _, _ ->
                pinLockManager.resetTimeout()
                setResult(RESULT_OK)
                finish()
            }
    }

    private fun onPinEnteredIncorrectly() {
        pinLockView.shakeDots()

        attempts++
        val remainingAttempts = ATTEMPTS_MAX - attempts
        // With ATTEMPTS_MAX 5, the fifth wrong entry gives 5 - 5 = 0 remaining. That entry shows
        // the lockout text and logs out after LOGOUT_DELAY, and it returns before the stored
        // counter is incremented.
        when {
            remainingAttempts <= 0 -> {
                instructionView.setText(R.string.error_too_many_failed_pin_code_attempts)
                handler.removeAllCallbacks()
                handler.postDelayed({ logout() }, LOGOUT_DELAY)
                return
            }
            else -> instructionView.setText(R.string.error_wrong_pin_code)
        }

        showError(remainingAttempts)

        // If incrementing fails, the activity finishes without calling setResult, so Android
        // reports RESULT_CANCELED.
        pinLockManager.incrementAttemptCounter(this)
            .done { attempts = it.pinAttempts }
            .fail { finish() }
    }

    /**
     * Example: the second wrong entry leaves 3 remaining, which is at or below the threshold, so
     * the warning appears. The first leaves 4, so it only resets.
     */
    private fun showError(remainingAttempts: Int) {
        if (remainingAttempts <= ATTEMPTS_WARN_THRESHOLD) {
            showRemainingAttemptsWarning(remainingAttempts)
        } else {
            resetAfterDelay()
        }
    }

    /**
     * Shows the plural "remaining attempts" text after 1 s. That text then stays for another 2 s
     * before the reset, so the generic wrong-PIN message is seen first.
     */
    private fun showRemainingAttemptsWarning(remainingAttempts: Int) {
        handler.removeAllCallbacks()
        handler.postDelayed({
            val message = QuantityStrings.get(context, R.plurals.error_wrong_pin_code_remaining_attempts, remainingAttempts)
            instructionView.text = message
            resetAfterDelay()
        }, ATTEMPT_WARNING_DELAY)
    }

    /**
     * Clears the dots and restores the prompt, and it is the only path here that re-enables PIN
     * entry.
     */
    private fun resetAfterDelay() {
        handler.removeAllCallbacks()
        handler.postDelayed({
            pinLockView.pinCode = ""
            instructionView.setText(R.string.instruction_enter_pin_code)
            pinLockView.isEnabled = true
        }, INSTRUCTION_RESET_DELAY)
    }

    companion object {
        private const val ATTEMPTS_MAX = 5
        /**
         * Warnings are shown once remaining attempts are at or below this value.
         */
        private const val ATTEMPTS_WARN_THRESHOLD = 3
        private val FINGERPRINT_RESET_DELAY = 3.seconds
        private val FINGERPRINT_SUCCESS_DELAY = 500.milliseconds
        private val INSTRUCTION_RESET_DELAY = 2.seconds
        private val ATTEMPT_WARNING_DELAY = 1.seconds
        private val LOGOUT_DELAY = 2.seconds
    }
}
