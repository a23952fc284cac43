package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.PermissionManager
import com.google.zxing.BarcodeFormat
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DefaultDecoderFactory
import kotterknife.bindView

/**
 * Scans a QR code and returns its text. The screen is started for a result (request code 117) and
 * finishes with RESULT_OK and EXTRA_SCANNED_TEXT once a code is read; backing out returns
 * RESULT_CANCELED. The caller decides what the text means: the login screen loads quick-login links
 * and rejects anything else, while a logged-in BaseActivity hands the text to LinkHandler.
 *
 * The barcode view decodes the camera's picture continuously and hands each code it reads to
 * onQrCodeScanned; a code already read by another scanner comes as EXTRA_SCANNED_TEXT in the
 * starting intent.
 */
class QrReaderActivity : Activity() {

    override val transitionOut: Int = R.anim.slide_out_bottom

    private val barcodeView by bindView<BarcodeView>(R.id.qr_reader_barcode_view)

    private val permissionManager = PermissionManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qr_reader_activity)

        barcodeView.decoderFactory = DefaultDecoderFactory(listOf(BarcodeFormat.QR_CODE))
        barcodeView.decodeContinuous { onQrCodeScanned(it.text) }
        // Once the user allows the camera, the screen is resumed and the view opens it.
        permissionManager.requestCamera(this)

        extras.getString(EXTRA_SCANNED_TEXT)?.let { onQrCodeScanned(it) }
    }

    override fun onResume() {
        super.onResume()
        barcodeView.resume()
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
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
