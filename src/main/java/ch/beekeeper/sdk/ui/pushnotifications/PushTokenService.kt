package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.client.v2.BeekeeperServices
import ch.beekeeper.sdk.core.client.v2.dto.Device
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.logException

import com.google.firebase.iid.FirebaseInstanceId

import org.jetbrains.anko.doAsync

/**
 * Registers this device's Firebase token with the server (PUT devices), so pushes reach it, and
 * drops the token at logout.
 */
object PushTokenService {

    /**
     * Fetches the token and sends it with the device description. Nothing is sent without a
     * logged-in session, since the server ties the device to the user. Failures are only logged:
     * the next login registers again.
     */
    fun sendPushToken(context: Context, client: BeekeeperClient, preferences: UserPreferences, credentials: BeekeeperCredentials) {
        if (!credentials.hasToken() || !credentials.hasDomainName()) {
            return
        }

        try {
            FirebaseInstanceId.getInstance().instanceId
                    .addOnSuccessListener { result ->
                        BeekeeperServices.enqueue(client.pushNotifications.register(Device(context, result.token, preferences)))
                                .done { logDebug("Push token registered") }
                                .fail { logException(it) }
                    }
                    .addOnFailureListener { logException(it) }
        } catch (e: IllegalStateException) {
            // Firebase is not set up in this app, so there is no token to send.
            logException(e)
        }
    }

    /**
     * Deletes the instance id and with it the token, so pushes for the old session stop. A new
     * token is made on the next login. Runs in the background, since the deletion blocks.
     */
    fun invalidateToken() {
        doAsync {
            try {
                FirebaseInstanceId.getInstance().deleteInstanceId()
            } catch (e: Exception) {
                logException(e)
            }
        }
    }
}
