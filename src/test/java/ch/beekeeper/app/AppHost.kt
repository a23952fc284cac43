package ch.beekeeper.app

import android.accounts.AccountManager
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import ch.beekeeper.sdk.core.authentication.BeekeeperAuthentication
import ch.beekeeper.sdk.core.services.realtime.RealTimePresenceService
import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateService
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Does in tests what Android's system services do on a device, and nothing more: binds the app's
 * own realtime services when an activity asks for them, and knows the app's account type.
 */
object AppHost {

    val app get() = RuntimeEnvironment.getApplication() as BeekeeperApplication

    fun start(): BeekeeperApplication {
        for (service in listOf(RealTimeUpdateService::class.java, RealTimePresenceService::class.java)) {
            val intent = Intent(app, service)
            val binder = Robolectric.buildService(service, intent).create().get().onBind(intent)
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, ComponentName(app, service), binder)
        }
        shadowOf(AccountManager.get(app)).addAuthenticator(BeekeeperAuthentication.getAccountType(app))
        return app
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Opens the activity as the platform does: one that finishes in onCreate is not started.
     */
    fun <T : Activity> open(activityClass: Class<T>, intent: Intent): ActivityController<T> {
        val controller = Robolectric.buildActivity(activityClass, intent).create()
        if (!controller.get().isFinishing) controller.start().postCreate(null).resume().visible()
        idle()
        return controller
    }
}
