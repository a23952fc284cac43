/*
 * Returns a new BeekeeperAuthenticator's binder for each bind request to this service.
 */
package ch.beekeeper.sdk.ui.authentication

import android.app.Service
import android.content.Intent
import android.os.IBinder

class AuthenticatorService : Service() {
    override fun onBind(intent: Intent): IBinder? {
        return BeekeeperAuthenticator(this).iBinder
    }
}
