/*
 * Plugs the app into the Android account framework: instead of returning credentials itself, it
 * answers add-account and auth-token requests with an Intent for AuthenticatorActivity. That
 * Intent carries the caller's response object, the account type, the token type and an optional
 * URL, so the activity can finish the request. Edit, confirm, update, label and feature queries
 * all return null, and removing an account is always allowed.
 */
package ch.beekeeper.sdk.ui.authentication

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.accounts.NetworkErrorException
import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Open so it can be subclassed; the context is kept for building the Intents in addAccount and
 * getAuthToken.
 */
open class BeekeeperAuthenticator(private val context: Context) : AbstractAccountAuthenticator(context) {
    @Throws(NetworkErrorException::class)
    override fun addAccount(response: AccountAuthenticatorResponse,
                            accountType: String,
                            authTokenType: String?,
                            requiredFeatures: Array<out String>?,
                            options: Bundle?): Bundle? =
            Bundle().apply {
                // Putting the Intent under KEY_INTENT tells AccountManager to start it for user
                // interaction, and the response extra lets the activity report the result back to
                // the original caller. When options is null, the URL extra is simply null.
                putParcelable(AccountManager.KEY_INTENT, Intent(context, AuthenticatorActivity::class.java)
                        .putExtra("ACCOUNT_TYPE", accountType)
                        .putExtra("AUTH_TYPE", authTokenType)
                        .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                        .putExtra("ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity.url",
                                options?.getString("ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity.url")))
            }

    override fun editProperties(response: AccountAuthenticatorResponse,
                                accountType: String) = null

    @Throws(NetworkErrorException::class)
    override fun confirmCredentials(response: AccountAuthenticatorResponse,
                                    account: Account,
                                    options: Bundle) = null

    @Throws(NetworkErrorException::class)
    override fun updateCredentials(response: AccountAuthenticatorResponse,
                                   account: Account,
                                   authTokenType: String,
                                   options: Bundle) = null

    @Throws(NetworkErrorException::class)
    override fun getAuthToken(response: AccountAuthenticatorResponse,
                              account: Account,
                              authTokenType: String,
                              options: Bundle) =
            Bundle().apply {
                // Never returns a token directly: every call yields the login Intent, which now
                // also carries the account name so the activity can target the existing account.
                // The URL is copied from options under the same key as in addAccount.
                putParcelable(AccountManager.KEY_INTENT, Intent(context, AuthenticatorActivity::class.java)
                        .putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
                        .putExtra("ACCOUNT_TYPE", account.type)
                        .putExtra("AUTH_TYPE", authTokenType)
                        .putExtra("ACCOUNT_NAME", account.name)
                        .putExtra("ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity.url",
                                options.getString("ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity.url")))
            }

    override fun getAuthTokenLabel(authTokenType: String) = null

    @Throws(NetworkErrorException::class)
    override fun hasFeatures(response: AccountAuthenticatorResponse,
                             account: Account,
                             features: Array<out String>) = null

    /**
     * Returns true unconditionally, so this authenticator never vetoes removal of an account.
     */
    override fun getAccountRemovalAllowed(response: AccountAuthenticatorResponse, account: Account): Bundle {
        val result = Bundle()
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true)
        return result
    }
}
