/*
 * Shows a server-generated QR onboarding page for one profile inside an authenticated web view.
 * The Builder stores the profile name in the fragment arguments. Every onStart loads the page URL
 * with an authorization header built from the injected credentials. The web view's loading states
 * drive the loading indicator, and a failed URL event opens a dialog that either reloads the page
 * or finishes.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.customviews.WebView
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import javax.inject.Inject

import kotterknife.bindView

class QrOnboardingFragment : BaseFragment() {

    private val webView by bindView<WebView>(R.id.web_view)

    @Inject
    lateinit var credentials: BeekeeperCredentials
    /**
     * This is read lazily from the arguments and the !! throws if the key is missing, so the
     * fragment must be created through Builder.
     */
    private val profileName by lazy { args.getString(ARG_PROFILE_NAME)!! }

    override val layoutResource = R.layout.qr_onboarding_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        destroyer.own(webView)

        // Both subscriptions are owned by viewRestarter, and the isAdded check drops loading
        // updates that arrive once the fragment is no longer attached.
        viewRestarter.own(RestarterUtil.attach(webView.loadingStates) {
            if (isAdded) {
                if (it) {
                    showLoading()
                } else {
                    hideLoading()
                }
            }
        })

        // Only failed URL events matter here, and every other URL event is ignored.
        viewRestarter.own(RestarterUtil.attach(webView.urlEvents) { event ->
            if (event is WebView.UrlFailedEvent) {
                showError()
            }
        })
    }

    private fun showError() {
        // Returning early when detached keeps context!! below from throwing.
        if (!isAdded) return

        AlertDialog.Builder(context!!)
            .setMessage(R.string.error_failed_to_generate_qr_code)
            .setPositiveButton(R.string.btn_retry) { _, _ -> loadUrl() }
            .setNegativeButton(R.string.btn_cancel) { _, _ -> finish() }
            .showIfPossible()
    }

    /**
     * Loading here instead of in onViewCreated makes each return to the started state reload the
     * page and resend the current token.
     */
    override fun onStart() {
        super.onStart()
        loadUrl()
    }

    private fun loadUrl() {
        // appendEncodedPath adds "qr-onboarding" as-is, while appendPath percent-encodes the
        // profile name, so a profile "a b" yields <base>/qr-onboarding/a%20b.
        val url = BeekeeperUrls.getBaseUrl(credentials.domainName).buildUpon()
                .appendEncodedPath(URL_PATH)
                .appendPath(profileName)
                .build()
                .toString()
        webView.loadUrl(
                url,
                HttpHeaderBuilder(context!!)
                        .authorization(credentials.token)
                        .build()
        )
    }

    companion object {

        private const val URL_PATH = "qr-onboarding"
        private const val ARG_PROFILE_NAME = "profile_name"
    }

    class Builder(profileName: String) : FragmentBuilder<QrOnboardingFragment> {

        private val arguments = Bundle()

        init {
            arguments.putString(ARG_PROFILE_NAME, profileName)
        }

        override fun build() = QrOnboardingFragment().apply {
            this.arguments = this@Builder.arguments
        }
    }
}
