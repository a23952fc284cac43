/*
 * Carries out a user logout on behalf of an Activity. logout records analytics, then starts
 * AuthController.logout and the clearing of the local Realm database. It also wipes the stored
 * credentials, the account and auth token, the notifications and the launcher badge. After waiting
 * on both promises, it either shows a session-expired dialog or resets the activity stack.
 * Dependencies are injected in the initializer, and destroy releases the AuthController this
 * instance owns.
 */
package ch.beekeeper.sdk.ui.authentication

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context

import androidx.appcompat.app.AlertDialog

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.database.transactions.ClearRealmTransaction
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.preferences.AppPreferences
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.AuthController
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationHandler
import ch.beekeeper.sdk.ui.pushnotifications.PushTokenService
import ch.beekeeper.sdk.ui.utils.ActivityStackUtil
import ch.beekeeper.sdk.ui.utils.CookieHelper
import ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager

import javax.inject.Inject

import org.jdeferred.Promise
import org.jdeferred.impl.DefaultDeferredManager
import org.jdeferred.multiple.MasterProgress
import org.jdeferred.multiple.MultipleResults
import org.jdeferred.multiple.OneReject

internal class LogoutManager constructor(private val activity: Activity): Destroyable {

    @Inject
    lateinit var credentials: BeekeeperCredentials

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var beekeeperConfig: BeekeeperConfig

    @Inject
    lateinit var preferences: UserPreferences

    @Inject
    lateinit var appPreferences: AppPreferences

    @Inject
    lateinit var launcherNotificationBadgeManager: LauncherNotificationBadgeManager

    @Inject
    lateinit var pushNotificationHandler: PushNotificationHandler

    /**
     * The activity doubles as the Context for injection, account access and dialogs.
     */
    private val context: Context get() = activity

    private val destroyer = Destroyer()

    /**
     * Created on first use and registered with destroyer, so destroy() also disposes of it; if
     * logout is never called, it is never created.
     */
    private val authController: AuthController by lazy { destroyer.own(AuthController(context)) }

    init {
        // Runs before any method can touch the lateinit fields, which would throw on access if
        // they were still unset.
        injectDependencies(context)
    }

    fun logout(sessionExpired: Boolean): Promise<MultipleResults, OneReject, MasterProgress> {
        analytics.trackUserLoggedOut(sessionExpired = sessionExpired)
        appPreferences.loggedOutBefore = true

        // Both promises are started before invalidateToken resets the credentials; the remaining
        // steps run synchronously without waiting for either promise.
        val authControllerLogoutPromise = authController.logout()
        val deleteAllUserDataPromise = deleteAllUserData()
        invalidateToken()
        pushNotificationHandler.removeNotifications()
        launcherNotificationBadgeManager.updateBadge(0)

        // jdeferred rejects the combined promise as soon as either input rejects, and always fires
        // on resolve or reject. So onLogout runs even when a step fails, possibly before the other
        // promise settles.
        return DefaultDeferredManager().`when`(authControllerLogoutPromise, deleteAllUserDataPromise)
                                       .always { _, _, _ -> onLogout(sessionExpired) }
    }

    private fun invalidateToken() {
        // An empty domain name means there is no stored account to remove, so only the local reset
        // below runs.
        if (credentials.domainName.isNotEmpty()) {
            val accountType = BeekeeperAuthentication.getAccountType(context)
            val account = Account(credentials.domainName, accountType)
            val accountManager = AccountManager.get(context)
            accountManager.invalidateAuthToken(accountType, credentials.token)
            AccountManagerHelper.removeAccount(accountManager, account)
        }
        credentials.reset()
        // Logging is pointed back at the tenant domain from BeekeeperConfig.
        Logging.tenantDomain = beekeeperConfig.tenantDomain
        analytics.setTenantDomain("")
        PushTokenService.invalidateToken()
    }

    private fun deleteAllUserData(): Promise<Unit, BeekeeperServiceException, Unit> {
        // Preferences, analytics state and cookies are cleared immediately; only the Realm
        // clearing is asynchronous, and its outcome is reported through the returned promise.
        preferences.clearData()
        analytics.reset()
        CookieHelper.clearCookies()

        return RealmTransactionHandler(context).commit(ClearRealmTransaction())
    }

    private fun onLogout(sessionExpired: Boolean) {
        // An expired session gets a non-cancelable dialog, and the stack is reset only once the
        // user taps OK; otherwise the reset happens at once.
        if (sessionExpired) {
            AlertDialog.Builder(context)
                    .setMessage(R.string.error_session_expired)
                    .setPositiveButton(R.string.btn_ok) { _, _ -> ActivityStackUtil.resetActivityStack(activity) }
                    .setCancelable(false)
                    .showIfPossible()
        } else {
            ActivityStackUtil.resetActivityStack(activity)
        }
    }

    override fun destroy() {
        destroyer.destroy()
    }
}
