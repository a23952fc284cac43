/*
 * Provides entry points for parsing a login URI into an Authentication and for reading the account
 * type from the app's string resources.
 */
package ch.beekeeper.sdk.core.authentication

import android.content.Context
import android.net.Uri

import ch.beekeeper.sdk.core.R

object BeekeeperAuthentication {

    const val LOGIN_TOKEN = "ch.beekeeper.auth.token"

    fun extractAuthentication(uri: Uri): Authentication {
        return Authentication(uri)
    }

    fun getAccountType(context: Context): String {
        return context.getString(R.string.beekeeper_account_type)
    }

}
