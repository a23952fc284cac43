/*
 * Runs an account-authenticator login screen that wipes stored user data and cookies on creation,
 * then shows a login page in a web view and watches each URL it tries to open. The interceptor set
 * in setupWebView sends authentication URIs to finishLogin, QR-scanner URIs to a scanner activity
 * whose result comes back through onActivityResult into loadWebLogin, and non-web or external
 * links to LinkHandler. The restarter holds the loading-state and URL-event subscriptions and runs
 * them only between onResume and onPause, while the destroyer owns the web view until onDestroy.
 * The activity ends through finishLogin, which adds the account and returns its token, or through
 * cancelLogin on back navigation.
 */
package ch.beekeeper.sdk.ui.authentication

import android.accounts.Account
import android.accounts.AccountAuthenticatorActivity
import android.accounts.AccountManager
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.AnalyticsService
import ch.beekeeper.sdk.core.authentication.Authentication
import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.dto.TokenBundle
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.dagger.ApplicationGraphUtils
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.database.transactions.ClearRealmTransaction
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.isExternalUrl
import ch.beekeeper.sdk.core.utils.extensions.isWebUrl
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.QrReaderActivity
import ch.beekeeper.sdk.ui.customviews.Illustration
import ch.beekeeper.sdk.ui.customviews.WebView
import ch.beekeeper.sdk.ui.dialogs.CommonDialogs
import ch.beekeeper.sdk.ui.utils.CookieHelper
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.SnackbarUtil
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import javax.inject.Inject

import kotterknife.bindView

class AuthenticatorActivity : AccountAuthenticatorActivity() {

    @Inject lateinit var beekeeperConfig: BeekeeperConfig
    @Inject lateinit var credentials: BeekeeperCredentials
    @Inject lateinit var preferences: UserPreferences
    @Inject lateinit var colors: BeekeeperColors
    @Inject lateinit var analytics: Analytics

    private var progressDialog: ProgressDialog? = null

    private val webView by bindView<WebView>(R.id.web_view)
    private val errorIllustration by bindView<Illustration>(R.id.web_view_error_illustration)
    private val errorIllustrationContainer by bindView<View>(R.id.web_view_error_container)
    private val errorRetryButton by bindView<Button>(R.id.retry_button)
    private val errorDescription by bindView<TextView>(R.id.error_description)

    /**
     * Lazy because credentials is injected only in onCreate, so the URL is built on first use
     * after injection, from the injected domain name.
     */
    private val defaultLoginUrl by lazy { BeekeeperUrls.getLoginUrl(credentials.domainName).toString() }
    /**
     * Null when the starting intent carries no EXTRA_URL, in which case loadWebView falls back to
     * defaultLoginUrl.
     */
    private val customLoginUrl by lazy { intent.getStringExtra(EXTRA_URL) }

    private val context: Context = this
    private val restarter = Restarter()
    private val destroyer = Destroyer()
    private val clientIdHelper = AnalyticsClientIdHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before anything reads the @Inject fields; deleteAllUserData uses preferences
        // two steps later.
        ApplicationGraphUtils.buildActivityGraph(this, null)
        setContentView(R.layout.authenticator_activity)

        // Clearing preferences, Realm content and cookies before the first load means every login
        // starts from an empty session.
        deleteAllUserData()
        CookieHelper.clearCookies()
        setupWebView()
        loadWebView()
    }

    private fun deleteAllUserData() {
        preferences.clearData()

        val transactionHandler = RealmTransactionHandler(context)
        transactionHandler.commit(ClearRealmTransaction())
    }

    @SuppressLint("AddJavascriptInterface")
    private fun setupWebView() {
        destroyer.own(webView)

        // Repeated true values do not stack dialogs, because showProgressDialog creates one only
        // when none exists.
        restarter.own(RestarterUtil.attach(webView.loadingStates) { isLoading ->
            if (isLoading) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        })

        // A failed load shows the error view; only a successful load hides it again, so an
        // unsuccessful UrlLoadedEvent leaves it as it was.
        restarter.own(RestarterUtil.attach(webView.urlEvents) { urlEvent ->
            when (urlEvent) {
                is WebView.UrlFailedEvent -> showErrorView(urlEvent.description)
                is WebView.UrlLoadedEvent -> if (urlEvent.success) errorIllustrationContainer.setVisible(false)
            }
        })

        // Returns true when the URL is handled here and must not be loaded by the web view
        webView.interceptor = { uri ->
            when {
                // An invalid extracted authentication reloads the default login URL, not the
                // custom one, and true stops the web view from loading the callback URI itself.
                BeekeeperUrls.isAuthenticationUri(uri) -> {
                    val authentication = BeekeeperAuthentication.extractAuthentication(uri)
                    if (authentication.isValid) {
                        finishLogin(authentication)
                    } else {
                        loadWebLogin(defaultLoginUrl)
                    }
                    true
                }
                BeekeeperUrls.isQRScannerUri(uri) -> {
                    startQRScanner()
                    true
                }
                // Non-web schemes or external URLs leave the login page untouched and are handed
                // to the system through LinkHandler.
                !uri.isWebUrl() || uri.isExternalUrl() -> {
                    LinkHandler.handle(context, uri)
                    true
                }
                else -> false
            }
        }

        // Page JavaScript reaches clientIdHelper under the name BeekeeperAnalytics; sendPageView
        // later reads the client id it holds.
        webView.addJavascriptInterface(clientIdHelper, "BeekeeperAnalytics")
    }

    private fun startQRScanner() {
        sendPageView(ANALYTICS_PATH_QR_SCANNER)
        startActivityForResult(QrReaderActivity.IntentBuilder(context).build(), REQUEST_CODE_READER)
    }

    private fun sendPageView(path: String) {
        // Page views are sent only once the page has provided a client id and only in non-debug
        // builds.
        if (clientIdHelper.hasClientId() && !beekeeperConfig.isDebug) {
            val clientId = clientIdHelper.clientId!!
            AnalyticsService.sendPageView(context, clientId, getUrlForAnalytics(path))
        }
    }

    /**
     * Keeps everything of the default login URL except its path, so path "app" gives the login
     * host with path app.
     */
    private fun getUrlForAnalytics(path: String) =
        Uri.parse(defaultLoginUrl).buildUpon()
            .path(path)
            .toString()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Cancelled scans and results without data are ignored and the web view keeps its current
        // page.
        if (resultCode != RESULT_OK || data == null) return

        if (requestCode == REQUEST_CODE_READER) {
            val scannedText = data.getStringExtra("ch.beekeeper.sdk.ui.activities.QrReaderActivity.scanned_text")

            val uri = Uri.parse(scannedText)
            // Only quick-login URIs are loaded; any other scanned text just shows a snackbar over
            // the web view.
            if (BeekeeperUrls.isQuickLoginUri(uri)) {
                loadWebLogin(scannedText!!)
            } else {
                SnackbarUtil.show(webView, R.string.message_invalid_login_qr_code)
            }
        }
    }

    private fun showErrorView(errorDescription: String?) {
        // Each load failure is reported as an unsuccessful login.
        analytics.trackUserLoggedInWithSuccess(false)

        errorIllustration.setTitle(R.string.title_no_internet_error_view)
        errorIllustration.setText(R.string.message_no_internet_error_view)

        if (errorDescription.isNullOrEmpty()) {
            this.errorDescription.setVisible(false)
        } else {
            this.errorDescription.text = errorDescription
            this.errorDescription.setVisible(true)
        }

        errorIllustrationContainer.setVisible(true)

        // Retry makes the same custom-or-default choice as onCreate.
        errorRetryButton.setOnClickListener { loadWebView() }
    }

    private fun loadWebView() {
        loadWebLogin(customLoginUrl ?: defaultLoginUrl)
    }

    override fun onResume() {
        super.onResume()
        // Subscriptions deliver events only while the activity is resumed.
        restarter.start()
    }

    override fun onPause() {
        super.onPause()
        restarter.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing first keeps the dialog from outliving the activity before the web view is
        // destroyed.
        hideProgressDialog()
        destroyer.destroy()
    }

    override fun onBackPressed() {
        // Back steps through the web history first; only on the first page does it cancel the
        // login.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            cancelLogin()
        }
    }

    private fun cancelLogin() {
        // The caller gets a null authenticator result together with RESULT_OK and empty extras, so
        // no account is reported.
        setAccountAuthenticatorResult(null)
        val intent = Intent()
        intent.putExtras(Bundle())
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun loadWebLogin(url: String) {
        // Every login page load carries the headers from HttpHeaderBuilder.
        val headers = HttpHeaderBuilder(context).build()
        webView.loadUrl(url, headers)
    }

    private fun showProgressDialog() {
        // Keeps at most one dialog alive at a time.
        if (progressDialog == null) {
            progressDialog = CommonDialogs.showProgressDialog(context)
        }
    }

    private fun hideProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        // Reset even when the dialog was not showing, so the next loading event creates a fresh
        // one.
        progressDialog = null
    }

    private fun finishLogin(authentication: Authentication) {
        // The tenant domain is set before the success event and page view so both are tagged with
        // it.
        analytics.setTenantDomain(authentication.domainName)
        analytics.trackUserLoggedInWithSuccess(true)

        sendPageView(ANALYTICS_PATH_APP)
        // Cookies are cleared again after success so the web login session is not kept.
        CookieHelper.clearCookies()

        val accountType = BeekeeperAuthentication.getAccountType(context)
        val account = Account(authentication.domainName, accountType)
        // The account is named after the domain and added with no password or user data; the
        // tokens are stored separately through AccountManagerHelper.
        AccountManager.get(applicationContext).addAccountExplicitly(account, null, null)
        AccountManagerHelper.updateAccount(
            context, authentication.domainName, TokenBundle(authentication.authenticationToken, authentication.publicId)
        )

        val intent = Intent()
        intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, authentication.domainName)
        intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
        intent.putExtra(AccountManager.KEY_AUTHTOKEN, authentication.authenticationToken)
        // The same extras go to the AccountManager response and to the activity result.
        setAccountAuthenticatorResult(intent.extras)
        setResult(RESULT_OK, intent)
        finish()
    }

    companion object {
        const val ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE"
        const val ARG_ACCOUNT_NAME = "ACCOUNT_NAME"
        const val ARG_AUTH_TYPE = "AUTH_TYPE"
        /**
         * Intent extra with a login URL that replaces the default one on the first load and on
         * retry.
         */
        const val EXTRA_URL = "ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity.url"

        private const val ANALYTICS_PATH_APP = "app"
        private const val ANALYTICS_PATH_QR_SCANNER = "qr-scanner"
        /**
         * Matched in onActivityResult to recognise results from the QR reader.
         */
        private const val REQUEST_CODE_READER = 117
    }
}
