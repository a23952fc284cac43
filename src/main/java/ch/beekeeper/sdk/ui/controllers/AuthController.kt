package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils

import javax.inject.Inject

import org.jdeferred.Promise

class AuthController(context: Context) : BaseController(context) {

    @Inject
    lateinit var preferences: UserPreferences

    /**
     * Ends the session on the server for this device and app (the same ids the device was
     * registered with for push). The call is made at once, so the credentials and preferences may
     * be cleared right after.
     */
    fun logout(): Promise<Unit, BeekeeperServiceException, Unit> {
        // Without a token there is no session to end, and call() would hold the request until a
        // token arrives, leaving the promise pending.
        if (!credentials.hasToken() || !credentials.hasDomainName()) {
            return PromiseUtils.resolve(Unit)
        }
        return call(client.auth.logout(preferences.uniqueDeviceId, context.packageName))
    }
}
