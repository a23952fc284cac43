/*
 * Shows the web-based notification settings inside a WebView. Each onStart builds the domain's
 * settings URL, adds an exit_url parameter and loads it with an authorization header. Loading
 * states drive the loading indicator, and a failed URL event opens a retry or cancel dialog. When
 * the page navigates to the exit URL, the interceptor closes the activity. Back presses move
 * through the WebView history before leaving the screen.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.WebView
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil.attach
import kotterknife.bindView

internal class NotificationSettingsActivity : BaseActivity() {

    companion object {

        private const val URL_PATH = "mobile/settings/notifications"
        private const val EXIT_URL_PARAMETER = "exit_url"
        /**
         * The page receives this value and the interceptor compares it as an exact string, so both
         * uses must stay identical.
         */
        private const val EXIT_URL = "beekeeper://close_webview"

        val transitionIn = R.anim.slide_in_right
    }

    class IntentBuilder(context: Context) {

        private val intent: Intent

        init {
            intent = Intent(context, NotificationSettingsActivity::class.java)
        }

        fun build(): Intent {
            return intent
        }
    }

    private val webView by bindView<WebView>(R.id.web_view)

    override val transitionOut = R.anim.slide_out_right

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.notification_settings_activity)

        title = ""

        setupWebView()
    }

    private fun setupWebView() {
        destroyer.own(webView)

        // true shows the loading indicator and false hides it.
        restarter.own(webView.loadingStates attach { if (it) showLoading() else hideLoading() })

        // Only UrlFailedEvent triggers a response; all other URL events are ignored.
        restarter.own(webView.urlEvents attach { event ->
            if (event is WebView.UrlFailedEvent) showErrorDialog()
        })

        // The web page signals it is done by navigating to the exit URL
        webView.interceptor = setInterceptor@{ uri ->
            if (uri.toString() == EXIT_URL) {
                finish()
                // true marks the exit URI as consumed; every other URI returns false.
                return@setInterceptor true
            }
            return@setInterceptor false
        }
    }

    override fun onStart() {
        super.onStart()

        // Loading in onStart rather than onCreate reloads the page from the start each time the
        // activity becomes visible again.
        loadUrl()
    }

    private fun loadUrl() {
        // The path is appended already encoded, while appendQueryParameter encodes the value,
        // giving a query of exit_url=beekeeper%3A%2F%2Fclose_webview.
        val url = BeekeeperUrls.getBaseUrl(credentials.domainName)
            .buildUpon()
            .appendEncodedPath(URL_PATH)
            .appendQueryParameter(EXIT_URL_PARAMETER, EXIT_URL)
            .build().toString()

        // Headers are rebuilt on every load, so a retry uses the token from the current
        // credentials.
        val headers = HttpHeaderBuilder(context)
            .authorization(credentials.token)
            .build()

        webView.loadUrl(url, headers)
    }

    private fun showErrorDialog() {
        AlertDialog.Builder(context)
            .setTitle(R.string.error_connection_generic)
            .setMessage(R.string.error_notifications_settings_failed_to_load)
            .setPositiveButton(R.string.btn_retry) { _, _ -> loadUrl() }
            .setNegativeButton(R.string.btn_cancel) { _, _ -> finish() }
            .showIfPossible()
    }

    override fun onBackButton() {
        // Back moves within the page history first, and the default back handling runs only when
        // no history remains.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackButton()
        }
    }

    override fun applyThemeColors() {
        super.applyThemeColors()

        // If baseView is null, no background color is applied.
        baseView?.setBackgroundColor(color(R.color.cell_background))
    }
}
