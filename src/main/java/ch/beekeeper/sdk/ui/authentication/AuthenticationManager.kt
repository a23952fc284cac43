/*
 * Runs the login flow for one activity and keeps the user signed in. When start() finds the user
 * already authenticated, it sets the analytics user, resets the pin timeout, and then either
 * finishes a pending sequence or refreshes the client config. Otherwise it hides the content and
 * runs a promise chain: credentials first, then config, then the pin lock or completion.
 * Completion registers the push token and restarts the activity. The
 * authenticationSequenceInProgress flag is shared by start(), the chain and the error dialog, and
 * it keeps only one sequence running at a time.
 */
package ch.beekeeper.sdk.ui.authentication

import android.content.Context
import android.view.View

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.BaseActivity
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager
import ch.beekeeper.sdk.ui.controllers.ConfigController
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.pushnotifications.PushTokenService
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.extensions.handleBlocking
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.tasks.RepeatingTask

import javax.inject.Inject

import org.jdeferred.DoneCallback
import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.FailFilter
import org.jdeferred.Promise

class AuthenticationManager(private val activity: BaseActivity) : Restartable, Destroyable {

    /**
     * Owns the lazily created ConfigController, so destroy() releases it.
     */
    private val destroyer = Destroyer()
    /**
     * Owns the repeating pin-timeout task, so start() and stop() run and halt it.
     */
    private val restarter = Restarter()

    @Inject
    lateinit var client: BeekeeperClient

    @Inject
    lateinit var preferences: UserPreferences

    @Inject
    lateinit var credentials: BeekeeperCredentials

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var pinLockManager: PinLockManager

    private val configController by lazy { destroyer.own(ConfigController(context)) }
    /**
     * Lazy, so the controller and its config are only built on first use, after injection.
     */
    private val config by lazy { configController.getClientConfig() }

    /**
     * Passed to fetchAuthToken only when stored credentials are missing, so it must be set before
     * start() to have any effect.
     */
    var loginUrl: String? = null
    /**
     * Null while the config has no loaded item, for example before loadConfig finishes.
     */
    val user: User?
        get() =
            config.item?.user

    /**
     * Set when a sequence begins and cleared on completion or when the error dialog appears. While
     * it is set, startAuthenticationSequence does nothing.
     */
    private var authenticationSequenceInProgress = false

    private val context: Context
        get() = activity

    init {
        // Must run first, because the task's check and every later method read these lateinit
        // fields.
        injectDependencies(context)
        // Keep the pin lock from expiring while the user is authenticated
        restarter.own(RepeatingTask({
            // An already expired lock is left expired, so pin entry will still be required.
            if (isAuthenticated && !pinLockManager.isExpired()) {
                pinLockManager.resetTimeout()
            }
        }, PinLockManager.RESET_TIMEOUT_INTERVAL))
    }

    val isAuthenticated: Boolean
        get() {
            // A pending pin entry makes this false even with full credentials, so start() treats
            // that user as signed out.
            return preferences.config.isValid
                    && credentials.hasDomainName()
                    && credentials.hasToken()
                    && credentials.hasTokenPublicId()
                    && !pinLockManager.isPinCodeEntryRequired
        }

    override fun start() {
        restarter.start()
        if (isAuthenticated) {
            user?.let(analytics::setUser)
            pinLockManager.resetTimeout()
            // The flag is still set when a sequence stopped at the pin lock. Once the pin clears,
            // this start() finishes that sequence instead of starting a new one.
            if (authenticationSequenceInProgress) {
                onAuthenticationSequenceComplete()
            } else {
                updateClientConfigIfNeeded()
            }
        } else {
            // Content stays hidden until completion restarts the activity.
            hideContent()
            startAuthenticationSequence()
        }
    }

    private fun updateClientConfigIfNeeded() {
        configController.shouldUpdate(config).onTrue {
            configController.update(config)
        }
    }

    private fun hideContent() {
        activity.baseView?.visibility = View.INVISIBLE
    }

    private fun startAuthenticationSequence() {
        if (authenticationSequenceInProgress) {
            return
        }

        // Set before any async work, so a start() arriving mid-chain cannot launch a second
        // sequence.
        authenticationSequenceInProgress = true

        // The order is fixed: credentials, then config, then pin. Any failure skips the remaining
        // steps and goes to fail.
        loadCredentials()
            .done {
                // The result is null when stored credentials were used, so only a fresh
                // account-manager login can count as a migration.
                if (it?.migratedFromCustomApp == true) {
                    analytics.trackLoginMigrationFromCustomApp()
                }
            }
            .then(DonePipe<AccountCredentialsDTO?, Unit, Exception, Unit> { loadConfig() })
            .then(DoneCallback<Unit> { handlePinLockIfRequired() })
            .fail { e ->
                when (e) {
                    is AuthenticationCanceledException -> {
                        // Close the app if login process was canceled
                        ActivityStackUtil.closeApp(activity)
                    }
                    else -> {
                        // Any other error, including a config fetch failure, is logged before
                        // being routed by onAuthenticationSequenceFailed.
                        logException(e)
                        onAuthenticationSequenceFailed()
                    }
                }
            }
    }

    private fun loadCredentials(): Promise<AccountCredentialsDTO?, Exception, Unit> {
        // All three values must be present to skip the account manager. If any one is missing, a
        // full token fetch happens.
        return if (credentials.hasDomainName() && credentials.hasToken() && credentials.hasTokenPublicId()) {
            PromiseUtils.resolve(null)
        } else AccountManagerHelper(activity).fetchAuthToken(loginUrl).then(DoneFilter<AccountCredentialsDTO, AccountCredentialsDTO?> { accountCredentials ->
            val domainName = accountCredentials.domainName
            val tokenBundle = accountCredentials.tokenBundle

            // Storing these makes the credential checks in isAuthenticated pass from here on.
            credentials.apply {
                this.domainName = domainName
                token = tokenBundle.token
                tokenPublicId = tokenBundle.publicId
            }

            Logging.tenantDomain = domainName
            analytics.setTenantDomain(domainName)
            // May make isPinCodeEntryRequired true, which handlePinLockIfRequired then acts on.
            pinLockManager.initPinCode(tokenBundle.pinCode)
            accountCredentials
        })
    }

    /**
     * The network update runs only when no config item exists yet. The FailFilter widens
     * BeekeeperServiceException to Exception so the type matches the chain.
     */
    private fun loadConfig(): Promise<Unit, Exception, Unit> =
        if (!config.hasItem()) {
            configController
                .update(config)
                .handleBlocking(activity)
                .then(null, FailFilter<BeekeeperServiceException, Exception> { it })
        } else {
            PromiseUtils.resolve(Unit)
        }

    private fun handlePinLockIfRequired() {
        if (pinLockManager.isPinCodeEntryRequired) {
            // The sequence stays in progress here. It completes in a later start(), once pin entry
            // is no longer required.
            pinLockManager.showPinLock(activity)
        } else {
            onAuthenticationSequenceComplete()
        }
    }

    private fun onAuthenticationSequenceFailed() {
        // A failure after credentials and config already hold, with no pin needed, shows no error:
        // the sequence finishes with the kept config.
        if (!isAuthenticated) {
            showAuthenticationError()
        } else {
            onAuthenticationSequenceComplete()
        }
    }

    private fun onAuthenticationSequenceComplete() {
        registerPush()
        // The flag is cleared after the restart call, so the sequence still counts as running
        // during the restart.
        ActivityStackUtil.restartActivity(activity)
        authenticationSequenceInProgress = false
    }

    private fun registerPush() {
        PushTokenService.sendPushToken(context, client, preferences, credentials)
    }

    private fun showAuthenticationError() {
        // Only one dialog is shown per sequence. Clearing the flag lets Retry start a new
        // sequence.
        if (!authenticationSequenceInProgress) return
        authenticationSequenceInProgress = false
        AlertDialog.Builder(context)
            .setTitle(R.string.error_connection_generic)
            .setMessage(R.string.error_connection_message)
            .setPositiveButton(R.string.btn_retry) { _, _ ->
                startAuthenticationSequence()
            }
            .setNegativeButton(R.string.btn_cancel) { _, _ ->
                ActivityStackUtil.closeApp(activity)
            }
            .setCancelable(false)
            .showIfPossible()
    }

    /**
     * Halts the pin-timeout task while the activity is stopped.
     */
    override fun stop() =
        restarter.stop()

    /**
     * Releases the ConfigController owned by the destroyer.
     */
    override fun destroy() =
        destroyer.destroy()
}
