/*
 * Opens the QR reader for a link. Unlike the other handlers here, it is built from the Uri itself
 * rather than from a match result.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import android.net.Uri
import ch.beekeeper.sdk.ui.activities.QrReaderActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class QrScannerUrl(override val url: Uri) : MatchedUrl() {

    override fun execute(context: Context) {
        val intent = QrReaderActivity.IntentBuilder(context).build()
        // Started for a result with request code 117
        intent.startActivity(context, 117)
    }
}
