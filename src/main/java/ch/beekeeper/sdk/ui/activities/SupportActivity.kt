/*
 * Shows a support screen with the app version, a contact action and links to fairplay rules, terms
 * of service and privacy policies. onCreate inflates the layout before any bound view is touched,
 * then fills in the texts and wires the click handlers. Contact goes through ZendeskUtils when its
 * feature flag is on; otherwise it opens an email chooser that may attach a JSON dump of app
 * details. One feature flag both shows the company privacy policy row and changes the label of the
 * general privacy policy button.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import ch.beekeeper.sdk.core.client.v2.dto.AppDetails
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.StringFormatter
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.zendesk.ZendeskBuilder
import ch.beekeeper.sdk.ui.utils.zendesk.ZendeskUtils

import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import java.io.File
import java.io.IOException
import java.io.PrintWriter

import kotterknife.bindView

class SupportActivity : BaseActivity() {
    /**
     * Views bound with bindView are resolved by id on first access, so they must not be read
     * before setContentView in onCreate.
     */
    private val versionNumber: TextView by bindView(R.id.version_number)
    private val contactButton: View by bindView(R.id.contact_button)
    private val fairplayButton: View by bindView(R.id.fairplay_rules_button)
    private val termsOfServiceButton: View by bindView(R.id.tos_button)
    private val beekeeperPrivacyPolicyButton: TextView by bindView(R.id.privacy_policy_button)
    private val companyPrivacyPolicyContainer: View by bindView(R.id.company_privacy_policy_container)
    private val companyPrivacyPolicyButton: TextView by bindView(R.id.company_privacy_policy_button)

    override val transitionOut = R.anim.slide_out_bottom

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.support_activity)

        versionNumber.text = getVersionString()

        setupClickListeners()

        beekeeperPrivacyPolicyButton.text = getBeekeeperPrivacyPolicyName()
        companyPrivacyPolicyButton.text = getCompanyPrivacyPolicyName()
        companyPrivacyPolicyContainer.setVisible(preferences.featureFlags.showCompanyPrivacyPolicy())
    }

    private fun getVersionString(): String {
        // In debug builds the result is "5.3.1b133 (HEAD)"; otherwise the empty suffix adds no
        // parentheses and only "5.3.1b133" is shown.
        val debugSuffix = if (beekeeperConfig.isDebug) "HEAD" else ""
        val debugString = when (debugSuffix.isEmpty()) {
            true -> ""
            else -> " ($debugSuffix)"
        }
        return "5.3.1b133" + debugString
    }

    private fun setupClickListeners() {
        contactButton.setOnClickListener { openFeedbackOption() }
        fairplayButton.setOnClickListener { openFairplayRules() }
        termsOfServiceButton.setOnClickListener { openTermsOfService() }
        beekeeperPrivacyPolicyButton.setOnClickListener { openPrivacyPolicy() }
        companyPrivacyPolicyButton.setOnClickListener { openCompanyPrivacyPolicy() }
    }

    private fun openFeedbackOption() {
        if (preferences.featureFlags.isZendeskEnabled()) {
            startOpeningZendesk()
        } else {
            sendEmail()
        }
    }

    private fun startOpeningZendesk() {
        // With no logged-in user or no domain name, the click does nothing.
        authenticationManager.user?.let { user ->
            if (credentials.hasDomainName()) {
                // The user is registered behind a blocking loading indicator, and both the success
                // and the error handler open the help screen, so a failed registration still shows
                // it; the subscription is owned by destroyer.
                ZendeskUtils
                        .registerUser(user, credentials.domainName)
                        .compose(blockingLoadingIndicator.transformer())
                        .subscribe(Action { openZendesk(user) }, Consumer { openZendesk(user) })
                        .ownedBy(destroyer)
            }
        }
    }

    /**
     * Builds the help screen from the user plus the stored config and user id, then shows it from
     * this context.
     */
    internal fun openZendesk(user: User) {
        ZendeskBuilder()
                .user(user)
                .config(preferences.config)
                .userId(preferences.userId)
                .show(context)
    }

    private fun sendEmail() {
        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps; the recipient
        // comes from the config's support address.
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")).apply {
            putExtra(Intent.EXTRA_EMAIL, arrayOf(preferences.config.general.supportEmail))
            putExtra(Intent.EXTRA_SUBJECT, SUPPORT_EMAIL_SUBJECT)

            // App details are written only for a valid config; an IOException is logged and the
            // mail still goes out without an attachment.
            if (preferences.config.isValid) {
                try {
                    // The file name is fixed, so each send overwrites the previous dump in the
                    // external cache directory.
                    val cacheFile = File(externalCacheDir, "appdetails.json")
                    PrintWriter(cacheFile).apply {
                        write(GsonUtil.gson.toJson(AppDetails(preferences.userId, "5.3.1b133", preferences.config)))
                        // Flushing and closing before the URI is attached lets the receiving app
                        // read the complete JSON.
                        flush()
                        close()
                    }
                    putExtra(Intent.EXTRA_STREAM, FileUtils.fromFile(context, cacheFile))
                } catch (e: IOException) {
                    logException(e)
                }
            }
            // This runs whether or not the attachment step succeeded; the chooser is titled with
            // the feedback button text.
            startActivity(Intent.createChooser(this, getString(R.string.btn_feedback)))
        }
    }

    private fun openFairplayRules() {
        // Each of these links is a relative path handed to LinkHandler.
        LinkHandler.handle(context, "/fairplay")
    }

    private fun openTermsOfService() {
        LinkHandler.handle(context, "/terms-of-service")
    }

    private fun openPrivacyPolicy() {
        LinkHandler.handle(context, "/privacy-policy")
    }

    private fun openCompanyPrivacyPolicy() {
        // This builds a URI of the form /company-privacy-policy?format=html&bkpr_title=<encoded
        // title>, so the opened page carries the same label as the button.
        val uri = Uri.parse("/company-privacy-policy").buildUpon()
                .appendQueryParameter("format", "html")
                .appendQueryParameter("bkpr_title", getCompanyPrivacyPolicyName())
                .build()
        LinkHandler.handle(context, uri)
    }

    /**
     * When the company policy is shown, this button takes the more specific policy title so the
     * two entries can be told apart; otherwise it uses the generic title.
     */
    private fun getBeekeeperPrivacyPolicyName() = when (preferences.featureFlags.showCompanyPrivacyPolicy()) {
        true -> getString(R.string.title_beekeeper_privacy_policy)
        else -> getString(R.string.title_privacy_policy)
    }

    private fun getCompanyPrivacyPolicyName() =
            StringFormatter.format(getString(R.string.title_company_privacy_policy), preferences.config.general.name).toString()

    @Suppress("unused") // public API
    class IntentBuilder(context: Context) {
        private val intent = Intent(context, SupportActivity::class.java)

        fun build(): Intent = intent
    }

    companion object {
        val transitionIn = R.anim.slide_in_bottom
        private const val SUPPORT_EMAIL_SUBJECT = "Beekeeper for Android Feedback"
    }
}
