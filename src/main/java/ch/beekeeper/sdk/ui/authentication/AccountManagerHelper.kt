package ch.beekeeper.sdk.ui.authentication

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.OperationCanceledException
import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle

import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.client.v2.BeekeeperServices
import ch.beekeeper.sdk.core.client.v2.dto.TokenBundle
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logInfo

import javax.inject.Inject

import org.jdeferred.Deferred
import org.jdeferred.Promise
import org.jdeferred.impl.DeferredObject

/**
 * Reads and writes the login kept in the platform AccountManager. The account is named after the
 * tenant domain, and its auth token ([BeekeeperAuthentication.LOGIN_TOKEN]) holds the JSON of a
 * [TokenBundle]: the API token, its public id and the PIN state.
 */
internal class AccountManagerHelper(private val activity: Activity) {

    @Inject
    lateinit var client: BeekeeperClient

    @Inject
    lateinit var credentials: BeekeeperCredentials

    private val accountManager = AccountManager.get(activity)
    private val accountType = BeekeeperAuthentication.getAccountType(activity)

    init {
        injectDependencies(activity)
    }

    /**
     * Returns the stored login. Without an account, or without a token for it, the AccountManager
     * shows the login screen (at [loginUrl] when given) on top of the activity, and the promise
     * resolves once the user has logged in. It is rejected with
     * [AuthenticationCanceledException] when the user leaves the login.
     */
    fun fetchAuthToken(loginUrl: String? = null): Promise<AccountCredentialsDTO, Exception, Unit> {
        val deferred = DeferredObject<AccountCredentialsDTO, Exception, Unit>()
        fetchAuthToken(loginUrl, deferred)
        return deferred.promise()
    }

    private fun fetchAuthToken(loginUrl: String?, deferred: Deferred<AccountCredentialsDTO, Exception, Unit>) {
        val options = Bundle().apply { putString(AuthenticatorActivity.EXTRA_URL, loginUrl) }

        // With no handler the callback runs on the main thread.
        val callback = AccountManagerCallback<Bundle> { future ->
            try {
                val result = future.result
                val domainName = result.getString(AccountManager.KEY_ACCOUNT_NAME)!!
                // The token comes with the result, or, when the login screen added the account, is
                // kept with the account.
                val token = result.getString(AccountManager.KEY_AUTHTOKEN)
                        ?: accountManager.peekAuthToken(Account(domainName, accountType), BeekeeperAuthentication.LOGIN_TOKEN)!!
                val tokenBundle = TokenBundle.fromJSON(token)
                if (tokenBundle != null) {
                    deferred.resolve(AccountCredentialsDTO(domainName, tokenBundle))
                } else {
                    exchangeToken(domainName, token, deferred)
                }
            } catch (e: OperationCanceledException) {
                deferred.reject(AuthenticationCanceledException(e))
            } catch (e: Exception) {
                deferred.reject(e)
            }
        }

        // Without an account the authenticator's login screen adds one; with one, its token is
        // fetched (again through the login screen when none is kept).
        val account = accountManager.getAccountsByType(accountType).firstOrNull()
        if (account == null) {
            accountManager.addAccount(accountType, BeekeeperAuthentication.LOGIN_TOKEN, null, options, activity, callback, null)
        } else {
            accountManager.getAuthToken(account, BeekeeperAuthentication.LOGIN_TOKEN, options, activity, callback, null)
        }
    }

    /**
     * A bare API token, without public id, is what the AccountManager keeps when the login screen
     * answered a token request itself. The server exchanges it (POST login) for a token bundle,
     * which then replaces it in the account.
     */
    private fun exchangeToken(domainName: String, token: String, deferred: Deferred<AccountCredentialsDTO, Exception, Unit>) {
        logInfo("Stored token is not a token bundle, exchanging it")
        // The request is authenticated with the credentials, so they carry the bare token for now.
        credentials.domainName = domainName
        credentials.token = token

        BeekeeperServices.enqueue(client.loginMigration.getNewTokenBundle())
                .done { response ->
                    val tokenBundle = response.body
                    updateAccount(activity, domainName, tokenBundle)
                    deferred.resolve(AccountCredentialsDTO(domainName, tokenBundle))
                }
                .fail { e ->
                    // A token the server refuses is dropped, so the next attempt shows the login.
                    if (e.isAuthenticationError) {
                        accountManager.invalidateAuthToken(accountType, token)
                    }
                    deferred.reject(e)
                }
    }

    companion object {

        /**
         * Stores the bundle as the account's token, replacing the one kept so far. The account must
         * exist already.
         */
        fun updateAccount(context: Context, domainName: String, bundle: TokenBundle) {
            val account = Account(domainName, BeekeeperAuthentication.getAccountType(context))
            AccountManager.get(context).setAuthToken(account, BeekeeperAuthentication.LOGIN_TOKEN, TokenBundle.toJSON(bundle))
        }

        fun removeAccount(accountManager: AccountManager, account: Account) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                accountManager.removeAccountExplicitly(account)
            } else {
                @Suppress("DEPRECATION")
                accountManager.removeAccount(account, null, null)
            }
        }

        /**
         * Fills the credentials from the stored login, without showing anything, so it may run in
         * the background. Returns false when there is no account or no usable token.
         */
        fun loadCredentials(context: Context, credentials: BeekeeperCredentials): Boolean {
            val accountManager = AccountManager.get(context)
            val account = accountManager.getAccountsByType(BeekeeperAuthentication.getAccountType(context))
                    .firstOrNull() ?: return false
            val tokenBundle = accountManager.peekAuthToken(account, BeekeeperAuthentication.LOGIN_TOKEN)
                    ?.let { TokenBundle.fromJSON(it) } ?: return false

            credentials.domainName = account.name
            credentials.token = tokenBundle.token
            credentials.tokenPublicId = tokenBundle.publicId
            return true
        }
    }
}
