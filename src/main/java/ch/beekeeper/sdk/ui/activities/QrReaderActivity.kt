package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.ui.R

/**
 * Scans a QR code and returns its text. The screen is started for a result (request code 117) and
 * finishes with RESULT_OK and EXTRA_SCANNED_TEXT once a code is read; backing out returns
 * RESULT_CANCELED. The caller decides what the text means: the login screen loads quick-login links
 * and rejects anything else, while a logged-in BaseActivity hands the text to LinkHandler.
 *
 * A decoded code is handed in through onQrCodeScanned, or as EXTRA_SCANNED_TEXT in the starting
 * intent when another scanner has already read it.
 */
class QrReaderActivity : Activity() {

    override val transitionOut: Int = R.anim.slide_out_bottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        extras.getString(EXTRA_SCANNED_TEXT)?.let { onQrCodeScanned(it) }
    }

    /**
     * Takes the first non-blank code and closes the scanner with it. Blank results are ignored so
     * scanning goes on.
     */
    fun onQrCodeScanned(scannedText: String) {
        if (scannedText.isBlank() || isFinishing) {
            return
        }

        setResult(RESULT_OK, Intent().putExtra(EXTRA_SCANNED_TEXT, scannedText))
        finish()
    }

    class IntentBuilder(context: Context) {

        private val intent = Intent(context, QrReaderActivity::class.java)

        fun build(): Intent {
            return intent
        }
    }

    companion object {

        /**
         * AuthenticatorActivity and BaseActivity read the result under this literal key.
         */
        const val EXTRA_SCANNED_TEXT = "ch.beekeeper.sdk.ui.activities.QrReaderActivity.scanned_text"

        val transitionIn: Int = R.anim.slide_in_bottom
    }
}
