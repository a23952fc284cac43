/*
 * Screen that shows an announcement page in a web view, loading the URL taken from the intent
 * extras. If the URL extra is missing, onCreate finishes; otherwise it wires loading and failure
 * events through the restarter and installs a link interceptor. The page is loaded again on every
 * onStart. The upgrade link returns RESULT_OK and the dismiss link just finishes, while non-web or
 * external links are passed to LinkHandler. Callers build the launch intent through IntentBuilder.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.utils.extensions.isExternalUrl
import ch.beekeeper.sdk.core.utils.extensions.isWebUrl
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.WebView
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import kotterknife.bindView

class AnnouncementActivity : BaseActivity() {

    private val webView: WebView by bindView(R.id.web_view)

    private val url: String
        get() = extras.getString(EXTRA_URL)!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.announcement_activity)
        when {
            // Finishing inside onCreate skips onStart, so loadUrl never reads the missing extra.
            !extras.containsKey(EXTRA_URL) -> finish()
            else -> setupWebView()
        }
    }

    private fun setupWebView() {
        destroyer.own(webView)
        // Owned by the restarter, so these subscriptions follow its start in onStart and its stop
        // in onStop.
        restarter.own(RestarterUtil.attach(webView.loadingStates) { isLoading ->
            if (isLoading) showLoading() else hideLoading()
        })
        restarter.own(RestarterUtil.attach(webView.urlEvents) { event ->
            if (event is WebView.UrlFailedEvent) showErrorDialog()
        })
        // Returns true when the URL is handled here instead of being loaded in the web view
        webView.interceptor = { uri ->
            when {
                // The whole URI string is compared, so any added query or fragment will not match
                // the action.
                uri.toString() == UPGRADE_ACTION -> {
                    setResult(android.app.Activity.RESULT_OK)
                    finish()
                    true
                }

                uri.toString() == DISMISS_ACTION -> {
                    finish()
                    true
                }

                // Returning true keeps such links out of the web view, because the link is handed
                // off instead.
                !uri.isWebUrl() || uri.isExternalUrl() -> {
                    LinkHandler.handle(context, uri)
                    true
                }

                else -> false
            }
        }
    }

    private fun showErrorDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.error_connection_generic)
            .setPositiveButton(R.string.btn_retry) { _, _ -> loadUrl() }
            .setNegativeButton(R.string.btn_cancel) { _, _ -> finish() }
            .showIfPossible()
    }

    override fun onStart() {
        super.onStart()
        // Loading here rather than in onCreate reloads the page each time the activity returns to
        // the foreground.
        loadUrl()
    }

    private fun loadUrl() = webView.loadUrl(url)

    class IntentBuilder(context: Context, url: String) {

        private val intent = Intent(context, AnnouncementActivity::class.java)

        init {
            intent.putExtra(EXTRA_URL, url)
        }

        fun build(): Intent = intent
    }

    companion object {

        /**
         * Namespaced with the class name to avoid clashing with other extras in the intent.
         */
        private const val EXTRA_URL = "ch.beekeeper.sdk.ui.activities.AnnouncementActivity.url"
        private const val UPGRADE_ACTION = "beekeeper://upgrade"
        private const val DISMISS_ACTION = "beekeeper://announcement-dismiss"
    }
}
