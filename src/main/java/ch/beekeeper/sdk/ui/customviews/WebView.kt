/*
 * Wraps the platform WebView so that page loads become two Rx streams, loading transitions and URL
 * loaded or failed events, while also routing link clicks, SSL and HTTP auth prompts, JS dialogs,
 * console output and file chooser requests. The WebViewClient and WebChromeClient set up in init
 * share the `failed` flag and the destroyer with the outer view. A load runs in this order:
 * loadUrl calls reset, which hides the view; onPageStarted clears `failed`; error callbacks set
 * it; onPageFinished then shows the view only if nothing failed. destroy() disposes the pending
 * dialog subscriptions and persists cookies.
 */
package ch.beekeeper.sdk.ui.customviews

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.HttpAuthHandler
import android.webkit.JsResult
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebViewClient

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.logError
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.core.utils.extensions.logWarn
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import ch.beekeeper.sdk.ui.dialogs.CommonDialogs
import ch.beekeeper.sdk.ui.utils.CookieHelper
import ch.beekeeper.sdk.ui.utils.SslCertificates
import ch.beekeeper.sdk.ui.utils.extensions.setVisible

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.Arrays

import javax.inject.Inject
import javax.net.ssl.SSLException

/**
 * A WebView wrapper that:
 *
 * - hook into events such as loading states, url loaded or url failed to load,
 * - handling SSL errors,
 * - logging JS console messages
 */
class WebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : android.webkit.WebView(context, attrs), Destroyable {

    /**
     * An event about a URL that was loaded or failed to load.
     */
    interface UrlEvent {

        /**
         * The event URL.
         */
        val url: String?

        /**
         * The event URI.
         */
        val uri: Uri?
            get() = url?.let { Uri.parse(it) }
    }

    /**
     * Emitted once per onPageFinished, with success equal to the negation of `failed` at that
     * moment.
     */
    data class UrlLoadedEvent(
        override val url: String? = null,
        val title: String? = null,
        val success: Boolean = false
    ) : UrlEvent

    /**
     * The deprecated onReceivedError fills all fields; an SSL error during a load fills only
     * description, leaving url and errorCode null.
     */
    data class UrlFailedEvent(
        override val url: String? = null,
        val description: String? = null,
        val errorCode: Int? = null
    ) : UrlEvent

    /**
     * Filled by injectDependencies at the start of init and read in the same block to set the
     * tenant login cookie.
     */
    @Inject
    lateinit var credentials: BeekeeperCredentials

    /**
     * Owns the dialog subscriptions and the cookie persisting teardown, releasing both when
     * destroy() runs.
     */
    private val destroyer = Destroyer()

    /**
     * Emits only on true/false transitions; as a PublishSubject it replays nothing, so a
     * subscriber added mid-load misses the current state.
     */
    private val loadingStatesSubject: PublishSubject<Boolean> = PublishSubject.create()
    val loadingStates: Observable<Boolean> = loadingStatesSubject

    private val urlEventsSubject: PublishSubject<UrlEvent> = PublishSubject.create()
    val urlEvents: Observable<UrlEvent> = urlEventsSubject

    /**
     * Holds the most recent callback from onShowFileChooser until handleFileChooserResult delivers
     * to it.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Returning true means the handler will open a chooser; when it is null, onShowFileChooser
     * reports false to WebKit.
     */
    var fileChooserHandler: ((WebChromeClient.FileChooserParams?) -> Boolean)? = null

    /** Intercept loading [Uri]s. Returns true if the [Uri] is handled, false otherwise. */
    var interceptor: ((Uri) -> Boolean)? = null

    /**
     * Set by main-frame load errors and cleared when a page starts loading and by reset() on every
     * loadUrl. It decides whether onPageFinished shows the view and what success it reports.
     */
    private var failed = false

    /////////////////////////////////////////////////////////////////////////
    // Initialization
    /////////////////////////////////////////////////////////////////////////

    init {
        // Must come before anything that reads credentials, since the lateinit field would
        // otherwise throw.
        injectDependencies(context)

        webViewClient = object : WebViewClient() {

            // Tracks load state inside the client; it suppresses repeated onPageStarted calls and
            // gates the SSL failure event.
            private var loading = false

            // Deduplicates emissions: after an error sets loading to false, the later
            // onPageFinished calls setLoading(false) again and emits nothing.
            private fun setLoading(value: Boolean) {
                if (loading != value) {
                    loadingStatesSubject.onNext(value)
                    loading = value
                }
            }

            // Redirects fire onPageStarted while a load is already running; returning early keeps
            // a main-frame error recorded earlier in that load from being cleared.
            override fun onPageStarted(view: android.webkit.WebView, url: String, favicon: Bitmap?) {
                if (loading) {
                    // ignore start notifications while a page is already loading
                    return
                }

                failed = false
                setLoading(true)

                logInfo("Loading web page: $url")
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedError(view: android.webkit.WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)

                // Only main-frame errors on API 23 and above mark the page failed; subresource
                // errors are ignored, and unlike the legacy overload no UrlFailedEvent is emitted
                // here.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (request != null && request.isForMainFrame && error != null) {
                        logException(RuntimeException("Error while loading web page: ${request.url}, ${error.errorCode}, ${error.description}"))

                        failed = true
                        setLoading(false)
                    }
                }
            }

            @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
            override fun onReceivedHttpError(view: android.webkit.WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)

                // HTTP error statuses are only logged, so a 404 page still counts as a successful
                // load.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (request != null && errorResponse != null) {
                        logInfo("Received http error: " + errorResponse.statusCode + " " + request.url)
                    }
                }
            }


            // Runs after both successful and failed loads; the view becomes visible only if no
            // main-frame error occurred.
            override fun onPageFinished(webView: android.webkit.WebView, url: String) {
                setLoading(false)
                this@WebView.setVisible(!failed)
                urlEventsSubject.onNext(UrlLoadedEvent(url, webView.title, !failed))
                requestFocus(android.view.View.FOCUS_DOWN)
                // Clearing the cache after every page, together with LOAD_NO_CACHE, keeps page
                // content out of storage.
                webView.clearCache(true)

                // persist cookies
                CookieHelper.persistCookies()

                logInfo("Web page finished loading: $url")
            }

            // Legacy error callback: marks the load failed and emits a UrlFailedEvent carrying the
            // failing URL.
            override fun onReceivedError(view: android.webkit.WebView, errorCode: Int, description: String, failingUrl: String) {
                failed = true
                setLoading(false)
                logException(RuntimeException("Error while loading web page: $failingUrl, $errorCode, $description"))

                urlEventsSubject.onNext(UrlFailedEvent(failingUrl, description, errorCode))
            }

            // Returning true cancels WebView's own navigation; the interceptor goes first, then
            // the back-link check, and false lets the page load normally.
            override fun shouldOverrideUrlLoading(view: android.webkit.WebView, url: String): Boolean {
                val interceptor = interceptor
                if (interceptor != null) {
                    val uri = Uri.parse(url)
                    if (interceptor.invoke(uri)) {
                        return true
                    }
                }

                return interceptBackLink(url)
            }

            // Turns a link to the previous history entry into goBack, so no duplicate entry is
            // pushed. Example: history [A, B] with current index 1 and a link to A gives index 0,
            // the URLs match, goBack() runs and true is returned.
            private fun interceptBackLink(url: String): Boolean {
                if (canGoBack()) {
                    val backForwardList = copyBackForwardList()
                    val index = backForwardList.currentIndex - 1
                    // Keeps getItemAtIndex within bounds when the current index is 0 or the list
                    // is shorter than expected.
                    if (index in 0 until backForwardList.size) {
                        val item = backForwardList.getItemAtIndex(index)
                        if (url == item.url) {
                            goBack()
                            return true
                        }
                    }
                }
                return false
            }

            override fun onReceivedSslError(view: android.webkit.WebView, handler: SslErrorHandler, error: SslError) {

                logInfo("SSL Error while loading web page")

                // Reported only during a load, so SSL errors that arrive outside one emit no
                // event.
                if (loading) {
                    urlEventsSubject.onNext(UrlFailedEvent(description = error.toString()))
                }

                // Proceeds only when the error is SSL_INVALID and the certificate bytes equal the
                // constant in SslCertificates; in every other case the default handling cancels
                // the request and the error is logged.
                if (error.primaryError == SslError.SSL_INVALID && Arrays.equals(SslCertificates.toByteArray(error.certificate), SslCertificates.CLOUDFRONT_SSL_CERTIFICATE)) {
                    handler.proceed()
                } else {
                    super.onReceivedSslError(view, handler, error)
                    logException(SSLException(error.toString()))
                }
            }

            override fun onReceivedHttpAuthRequest(view: android.webkit.WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
                // The dialog's pair is passed as username and password; an error or a dismissal
                // without a value cancels, and destroy() disposes a dialog still pending.
                CommonDialogs.showPasswordDialog(context).subscribe(
                    { pair -> handler.proceed(pair.first, pair.second) },
                    { e -> logException(e); handler.cancel() },
                    { handler.cancel() }
                ).ownedBy(destroyer)
            }
        }

        webChromeClient = object : WebChromeClient() {
            // Returning true tells WebKit the app shows the dialog, which in turn obliges it to
            // confirm or cancel the JsResult.
            override fun onJsAlert(view: android.webkit.WebView, url: String?, message: String, result: JsResult): Boolean {
                handleDialogResult(CommonDialogs.showMessageDialog(context, message), result)
                return true
            }

            override fun onJsConfirm(view: android.webkit.WebView, url: String?, message: String, result: JsResult): Boolean {
                handleDialogResult(CommonDialogs.showConfirmDialog(context, message), result)
                return true
            }

            // A value confirms; an error or a completion with no value cancels, so the page's
            // script is never left blocked.
            private fun handleDialogResult(dialogResult: Maybe<Unit>, result: JsResult) {
                dialogResult.subscribe(
                    { result.confirm() },
                    { e -> logException(e); result.cancel() },
                    { result.cancel() }
                ).ownedBy(destroyer)
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // TIP and LOG levels fall to the else branch and are logged as info.
                when (consoleMessage.messageLevel()) {
                    ConsoleMessage.MessageLevel.ERROR -> logError(consoleMessage.message())
                    ConsoleMessage.MessageLevel.WARNING -> logWarn(consoleMessage.message())
                    ConsoleMessage.MessageLevel.DEBUG -> logDebug(consoleMessage.message())
                    else -> logInfo(consoleMessage.message())
                }
                return super.onConsoleMessage(consoleMessage)
            }

            // Stores the callback before asking the handler, so handleFileChooserResult can reply
            // once the chooser returns.
            override fun onShowFileChooser(webView: android.webkit.WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
                fileChooserCallback = filePathCallback
                return fileChooserHandler?.invoke(fileChooserParams) ?: false
            }
        }

        // Transparent, letting the host layout show through while the view is hidden or still
        // loading.
        setBackgroundColor(0x00000000)

        // Configuring webkit
        settings.apply {
            // Disables caching and file or content access; JavaScript stays on because the JS
            // dialog and console hooks depend on it.
            setAppCacheEnabled(false)
            cacheMode = WebSettings.LOAD_NO_CACHE
            javaScriptEnabled = true
            saveFormData = false
            allowContentAccess = false
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }

        // Set the tenant login cookie
        CookieHelper.setTenantLoginCookie(credentials)

        // set teardown
        destroyer.own { CookieHelper.persistCookies() }

        // Hide the view until a page has loaded
        reset()
    }

    /**
     * reset() runs after the super call, so the view stays hidden and `failed` starts clear for
     * the new load.
     */
    override fun loadUrl(url: String) {
        super.loadUrl(url)
        reset()
    }

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) {
        super.loadUrl(url, additionalHttpHeaders)
        reset()
    }

    /**
     * Public so callers can hide the view and clear the failure flag themselves; the next
     * onPageFinished decides whether it reappears.
     */
    fun reset() {
        failed = false
        this.setVisible(false)
    }

    /**
     * Passing null tells WebKit the selection was cancelled.
     */
    fun handleFileChooserResult(uris: Array<Uri>?) {
        fileChooserCallback?.onReceiveValue(uris)
    }

    /**
     * The platform view is torn down first, then the owned subscriptions are disposed and cookies
     * persisted.
     */
    override fun destroy() {
        super.destroy()
        destroyer.destroy()
    }

}
