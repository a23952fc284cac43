package ch.beekeeper.sdk.ui.authentication.pinlock

import android.os.Bundle
import android.widget.TextView

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.Activity
import ch.beekeeper.sdk.ui.customviews.PinLockView
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import javax.inject.Inject

import kotterknife.bindView

/**
 * The PIN pad screen shared by PIN setup and PIN prompt. It is a plain Activity rather than a
 * BaseActivity, so showing it never starts the authentication sequence again. Subclasses set the
 * instruction text and handle each complete PIN in onPinEntered.
 */
abstract class BasePinLockActivity : Activity() {

    @Inject
    lateinit var pinLockManager: PinLockManager

    protected val instructionView: TextView by bindView(R.id.pin_lock_instruction)
    protected val pinLockView: PinLockView by bindView(R.id.pin_lock_view)
    private val progressBar: ThemedSmoothProgressBar by bindView(R.id.progress_bar)

    protected val loadingIndicator = LoadingIndicator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_pin_lock_activity)

        pinLockView.maxPinLength = PinLockManager.PIN_LENGTH
        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator))

        // The pad emits every change, and replays the last one after a restart. Only a complete
        // PIN on an enabled pad is handed on, so a replayed PIN that is still being checked or
        // waiting for its reset is not counted twice.
        restarter.own(RestarterUtil.attach(pinLockView.pinCodes) { pinCode ->
            if (pinCode.length == PinLockManager.PIN_LENGTH && pinLockView.isEnabled) {
                onPinEntered(pinCode)
            }
        })
    }

    protected abstract fun onPinEntered(pinCode: String)
}
