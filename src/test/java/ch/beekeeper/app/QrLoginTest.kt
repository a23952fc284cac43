/*
 * Tests QR quick login. The login page's QR link opens QrReaderActivity, and the decoded code goes
 * back to AuthenticatorActivity, which either loads a quick-login address or refuses the code.
 * scan drives these steps with Robolectric, feeding a decoded result straight into the barcode
 * view's callback. The first test finishes the login by requesting the address itself to get the
 * redirect, then checks on the server which user the token belongs to.
 */
package ch.beekeeper.app

import android.Manifest
import android.content.Intent
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.QrReaderActivity
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity
import ch.beekeeper.sdk.ui.customviews.WebView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class QrLoginTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Opens the login page, taps its QR link and lets the camera read [scanned]: the scanner asks
     * for the camera, its barcode view hands the decoded code on, and the scanner's result comes
     * back to the login screen.
     */
    private fun scan(scanned: String): ActivityController<AuthenticatorActivity> {
        val app = AppHost.start()
        AppHost.open(HomeActivity::class.java, AppHost.launcher)
        val login = AppHost.open(AuthenticatorActivity::class.java, Intent(app, AuthenticatorActivity::class.java))
        val webView = login.get().findViewById<WebView>(R.id.web_view)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "beekeeper://qr-scanner")

        val request = shadowOf(login.get()).nextStartedActivityForResult
        assertEquals(QrReaderActivity::class.java.name, request.intent.component?.className)
        val reader = AppHost.open(QrReaderActivity::class.java, request.intent).get()
        // The reader must request exactly the camera permission and nothing else.
        assertEquals(listOf(Manifest.permission.CAMERA), shadowOf(reader).lastRequestedPermission.requestedPermissions.toList())
        val barcodeView = reader.findViewById<BarcodeView>(R.id.qr_reader_barcode_view)
        // The view's callback field is read by reflection and handed a QR_CODE result carrying
        // scanned, as a decoder would after a successful read.
        ReflectionHelpers.getField<BarcodeCallback>(barcodeView, "callback")
            .barcodeResult(BarcodeResult(Result(scanned, null, null, BarcodeFormat.QR_CODE), null))
        // The reader's result is handed back to the login screen by hand, and idle then lets the
        // screen act on it.
        shadowOf(login.get()).receiveResult(request.intent, shadowOf(reader).resultCode, shadowOf(reader).resultIntent)
        AppHost.idle()
        return login
    }

    @Test
    fun aScannedQuickLoginCodeLogsTheUserIn() {
        val code = server.quickLoginUrl("ben")
        val login = scan(code)
        val webView = login.get().findViewById<WebView>(R.id.web_view)
        // A valid code is loaded unchanged into the web view.
        assertEquals(code, shadowOf(webView).lastLoadedUrl)

        // The page's part: the quick-login address answers with the redirect that carries the token.
        val client = OkHttpClient.Builder().followRedirects(false).build()
        // followRedirects(false) keeps the redirect answer, so its Location header can be read. !!
        // fails the test if that header is missing.
        val redirect = client.newCall(Request.Builder().url(code).build()).execute().use { it.header("Location")!! }
        AppHost.endLogin(server, redirect, login)
        val token = AppHost.waitFor { AppHost.app.credentials.token.takeIf { it.isNotEmpty() } }
        // The stored token must map to ben, the user the code was made for.
        assertEquals("ben", synchronized(server.tenant) { server.tenant.tokens.getValue(token).user.name })
    }

    @Test
    fun aScannedCodeThatIsNoQuickLoginIsRefused() {
        val login = scan("https://example.org/menu").get()

        // A code that is not a quick-login address must show the invalid-code message, and the web
        // view must not be sent to it.
        assertEquals(AppHost.app.getString(R.string.message_invalid_login_qr_code),
            AppHost.waitForText(login, AppHost.app.getString(R.string.message_invalid_login_qr_code)))
        assertTrue(shadowOf(login.findViewById<WebView>(R.id.web_view)).lastLoadedUrl != "https://example.org/menu")
    }
}
