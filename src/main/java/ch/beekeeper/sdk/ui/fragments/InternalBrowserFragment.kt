/*
 * Shows one URI from the fragment arguments in an in-app web view. A bkpr_title query parameter,
 * if present, becomes the screen title and is removed from the URI that gets loaded. Setup runs in
 * this order: onCreate sets the title, onViewCreated wires the web view's handlers and the bridge
 * and restores any saved history, then the first onStart loads the initial URI once. Every load
 * goes through loadUrl. It adds the auth headers and the JavaScript bridge only for URIs that pass
 * isValidTenantUrl. Load failures swap in an error view with an optional retry, and bridge events
 * update the title, toolbar shadow and analytics, or close the screen.
 */
package ch.beekeeper.sdk.ui.fragments

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.Button
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder
import ch.beekeeper.sdk.core.utils.BeekeeperUrls.isBeekeeperUri
import ch.beekeeper.sdk.core.utils.BeekeeperUrls.isCurrentTenantUri
import ch.beekeeper.sdk.core.utils.BeekeeperUrls.toAbsoluteUrl
import ch.beekeeper.sdk.core.utils.extensions.isWebUrl
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.withoutQueryParameter
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.customviews.Illustration
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.customviews.WebView
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.animation.AnimationUtils
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.extensions.visible
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil.attach
import ch.beekeeper.sdk.ui.webviews.BeekeeperBridge
import kotterknife.bindView
import org.json.JSONObject
import javax.inject.Inject

class InternalBrowserFragment : BaseFragment() {

    /**
     * Stores the URI under ARG_URI, where initialUri and initialTitle read it back lazily, so a
     * fragment made another way has no URI to open.
     */
    class Builder(uri: Uri) : FragmentBuilder<InternalBrowserFragment> {
        private val fragment: InternalBrowserFragment = InternalBrowserFragment().apply {
            arguments = Bundle().apply {
                putParcelable(ARG_URI, uri)
            }
        }

        override fun build() = fragment
    }

    companion object {
        private const val ARG_URI = "uri"
        /**
         * Matched in onActivityResult so that only the picker started by handleFileChooser feeds
         * its result back to the web view.
         */
        private const val REQUEST_PICK_FILE = 7
        private const val MAX_CACHE_SIZE = 8 * 1024 * 1024L // 8 Mb
    }

    /**
     * Supplies the domain used to resolve initialUri and the token sent in headers and handed to
     * the bridge.
     */
    @Inject
    lateinit var credentials: BeekeeperCredentials

    @Inject
    lateinit var beekeeperConfig: BeekeeperConfig

    /**
     * Created in setupBridge and exposed to pages only through injectBeekeeperBridge, so it must
     * exist before the first loadUrl.
     */
    private lateinit var bridge: BeekeeperBridge

    private val webView: WebView by bindView(R.id.web_view)

    private val errorIllustrationContainer: View by bindView(R.id.web_view_error_container)
    private val errorIllustration: Illustration by bindView(R.id.web_view_error_illustration)
    private val progressBar: ThemedSmoothProgressBar by bindView(R.id.progress_bar)
    private val errorRetryButton: Button by bindView(R.id.retry_button)
    /**
     * Set either on restore or on the first onStart, so the initial URI is loaded at most once per
     * fragment instance.
     */
    private var initialized = false

    /**
     * A relative argument is made absolute against credentials.domainName, then bkpr_title is
     * dropped; for example "/news?bkpr_title=News" loads the absolute news URL without the
     * parameter. The argument must be non-null or this throws.
     */
    private val initialUri: Uri by lazy {
        val absoluteUri = toAbsoluteUrl(args.getParcelable<Uri>(ARG_URI)!!, credentials.domainName)
        return@lazy absoluteUri.withoutQueryParameter("bkpr_title")
    }

    /**
     * Read from the raw argument, not initialUri, because initialUri has already had the parameter
     * removed; yields "" when it is absent.
     */
    private val initialTitle: String by lazy { args.getParcelable<Uri>(ARG_URI)!!.getQueryParameter("bkpr_title") ?: "" }

    override val layoutResource = R.layout.internal_browser_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(initialTitle)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressBar.attachLoadingIndicator(loadingIndicator)
        setupWebView()
        // Restored history replaces the first load; its current page is loaded again with the
        // headers and the bridge. Setting initialized stops onStart from loading initialUri over it.
        savedInstanceState?.let {
            webView.restoreState(it)?.currentItem?.url?.let { url -> loadUrl(Uri.parse(url)) }
            initialized = true
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        destroyer.own(webView)

        // Handlers and the bridge are set up before the first load; loadUrl reads the lateinit
        // bridge, so skipping setupBridge would make tenant loads fail.
        setupLoadingIndicator()
        setupLinkHandler()
        setupFileChooser()
        setupWebViewEventHandler()
        setupBridge()

        with(webView.settings) {
            javaScriptEnabled = true
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                @Suppress("DEPRECATION")
                setOffscreenPreRaster(true)
            }
            domStorageEnabled = true

            // The cache settings apply only when the config is a release build and the initial URI
            // belongs to the current tenant; otherwise the defaults are kept.
            if (beekeeperConfig.isRelease && initialUri.isValidTenantUrl()) {
                cacheMode = WebSettings.LOAD_DEFAULT
                setAppCacheMaxSize(MAX_CACHE_SIZE)
                setAppCacheEnabled(true)
                setAppCachePath(context!!.cacheDir.absolutePath)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseResult exists only from Lollipop, and the view check keeps the view-bound webView
        // from being read after the view is gone.
        if (requestCode == REQUEST_PICK_FILE && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isViewCreated) {
            val result = WebChromeClient.FileChooserParams.parseResult(resultCode, data)
            webView.handleFileChooserResult(result)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Mirrors the web view's loading state onto the shared indicator; viewRestarter owns the
     * subscription.
     */
    private fun setupLoadingIndicator() = viewRestarter.own(webView.loadingStates.attach {
        loadingIndicator.isInProgress = it
    })

    private fun setupLinkHandler() {
        // Returning true means the link was handled here and the web view must not load it. A link
        // stays in the web view only if it is a web URL, the initial page is not a tenant page,
        // and the link does not point at the current tenant. So from a tenant start page, every
        // link goes to LinkHandler.
        webView.interceptor = { uri ->
            logDebug("Handling URL $uri")

            val shouldLoadInWebView = uri.isWebUrl() && allowsWebNavigation && !isCurrentTenantUri(uri, credentials)
            if (!shouldLoadInWebView) {
                LinkHandler.handle(context!!, uri)
                true
            } else {
                false
            }
        }
    }

    private fun setupFileChooser() {
        webView.fileChooserHandler = ::handleFileChooser
    }

    /**
     * Returns true only once a chooser intent has been started. Null params, a missing picker app
     * or a pre-Lollipop device all return false; a snackbar is shown for the latter two but not
     * for null params.
     */
    private fun handleFileChooser(fileChooserParams: WebChromeClient.FileChooserParams?): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                fileChooserParams?.createIntent()?.let { intent ->
                    startActivityForResult(intent, REQUEST_PICK_FILE)
                    return true
                }
            } catch (e: ActivityNotFoundException) {
                showSnackbar(R.string.error_not_supported_generic)
            }
        } else {
            showSnackbar(R.string.error_not_supported_generic)
        }
        return false
    }

    private fun setupWebViewEventHandler() = viewRestarter.own(webView.urlEvents.attach { event ->
        when (event) {
            is WebView.UrlFailedEvent -> {
                logDebug("Failed to load URL: $event")
                webView.setVisible(false)
                // The not-found view is shown only for a 404 on the initial URI; a 404 on any
                // other page, or any other failure, gets the retryable no-internet view.
                val isNotFoundError = event.uri == initialUri && event.errorCode == 404
                showErrorView(isNotFoundError, event.uri)
            }
            is WebView.UrlLoadedEvent -> {
                onPageLoaded(event.success)
            }
        }
    })

    private fun setupBridge() {
        bridge = BeekeeperBridge(context!!, colors, credentials.token)
        viewRestarter.own(bridge.events.attach { event ->
            when (event) {
                is BeekeeperBridge.TitleChangeEvent -> setTitle(event.title)
                is BeekeeperBridge.TrackingEvent -> trackViaAnalytics(event.type, event.properties)
                is BeekeeperBridge.ShowToolbarShadowEvent -> showToolbarShadow(event.show)
                is BeekeeperBridge.CloseEvent -> closePage()
            }
        })
    }

    /**
     * A failed load keeps the error view up, but in both cases the web view fades in if it is
     * hidden.
     */
    private fun onPageLoaded(success: Boolean) {
        if (success) {
            errorIllustrationContainer.setVisible(false)
        }

        if (webView.visible.not()) {
            AnimationUtils.fadeIn(webView, duration = AnimationUtils.QUICK_FADE_DURATION)
        }
    }

    private fun showErrorView(isNotFound: Boolean, uri: Uri?) {
        errorIllustrationContainer.setVisible(true)
        if (isNotFound) {
            errorIllustration.setTitle(R.string.title_not_found_error_view)
            errorIllustration.setText(R.string.message_not_found_error_view)
            errorRetryButton.setVisible(false)
        } else {
            errorIllustration.setTitle(R.string.title_no_internet_error_view)
            errorIllustration.setText(R.string.message_no_internet_error_view)

            errorRetryButton.setOnClickListener {
                // Retries the URI that failed, falling back to initialUri when the event carried
                // none.
                loadUrl(uri ?: initialUri)
            }
            errorRetryButton.setVisible(true)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // webView is bound to the view, so history is saved only while the view exists;
        // onViewCreated restores it.
        if (isViewCreated) {
            webView.saveState(outState)
        }
    }

    override fun onStart() {
        super.onStart()

        if (!initialized) {
            initialized = true
            loadUrl(initialUri)
        }
    }

    private fun loadUrl(uri: Uri) {
        // Every request gets the user agent; the token and hybrid mode are added only for
        // current-tenant URIs, so other sites never receive the token.
        val headers = HttpHeaderBuilder(context!!).userAgent().let {
            if (uri.isValidTenantUrl()) {
                it.authorization(credentials.token).hybridMode()
            } else {
                it
            }
        }.build()

        // The bridge is added before loading so that the tenant page can reach it. This call never
        // adds it for non-tenant URIs.
        if (uri.isValidTenantUrl()) {
            injectBeekeeperBridge()
        }
        webView.loadUrl(uri.toString(), headers)
    }

    private fun injectBeekeeperBridge() {
        webView.addJavascriptInterface(bridge, "BeekeeperBridge")
    }

    private fun trackViaAnalytics(type: String?, properties: JSONObject?) {
        analytics.trackBeekeeperBridgeEvent(type, properties)
    }

    private fun showToolbarShadow(show: Boolean) {
        (activity as? InternalBrowserActivity)?.showToolbarShadow(show)
    }

    private fun closePage() {
        if (activity?.isFinishing == false) {
            finish()
        }
    }

    override fun handleBackPressed(): Boolean {
        // Back walks the web view's history first and leaves the screen only when there is no page
        // to go back to.
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else {
            super.handleBackPressed()
        }
    }

    /**
     * Both checks must hold; a URI on the current tenant that fails isBeekeeperUri is treated like
     * an external one.
     */
    private fun Uri.isValidTenantUrl() = isCurrentTenantUri(this, credentials) && isBeekeeperUri(this)

    /**
     * Depends only on the initial URI, so this stays the same for the fragment's whole life
     * whatever page is currently shown.
     */
    private val allowsWebNavigation: Boolean
        get() = initialUri.isValidTenantUrl().not()
}
