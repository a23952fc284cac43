package ch.beekeeper.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockConfigureActivity
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockPromptActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowKeyguardManager
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PinLockTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    private fun enter(activity: Activity, pin: String) = pin.forEach { AppHost.tap(activity, it.toString()) }

    /** Lets the app's timers run, as [seconds] pass. */
    private fun later(seconds: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
        AppHost.idle()
    }

    /**
     * Logs in on a tenant that asks for a PIN, and chooses [pin] on the screen the app opens for it.
     */
    private fun logInWithPin(pin: String, mistake: String? = null): ActivityController<HomeActivity> {
        val app = AppHost.app
        synchronized(server.tenant) { server.tenant.featureFlags["experimental_mobile_fingerprint_pin_locking"] = true }
        val home = AppHost.open(HomeActivity::class.java, AppHost.launcher)
        AppHost.endLogin(server, server.login("anna").redirect)
        val request = AppHost.waitFor { shadowOf(home.get()).nextStartedActivityForResult }
        home.pause().stop()
        val configure = AppHost.open(PinLockConfigureActivity::class.java, request.intent).get()
        AppHost.idle()
        if (mistake != null) {
            enter(configure, pin)
            enter(configure, mistake)
            assertEquals(app.getString(R.string.error_pin_codes_do_not_match), AppHost.waitForText(configure, "match"))
        }
        enter(configure, pin)
        enter(configure, pin)
        later(2)
        shadowOf(home.get()).receiveResult(request.intent, shadowOf(configure).resultCode, shadowOf(configure).resultIntent)
        home.restart().resume()
        AppHost.idle()
        val restarted = AppHost.waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component == AppHost.launcher.component } }
        return AppHost.open(HomeActivity::class.java, restarted)
    }

    @Test
    fun aTenantThatAsksForAPinHasItChosenTwiceBeforeHome() {
        AppHost.start()
        val home = logInWithPin("1234", mistake = "5678")

        AppHost.waitForText(home.get(), "Welcome to the new intranet")
    }

    @Test
    fun thePromptOffersTheFingerprintTakesThePinAndLogsOutAfterFiveWrongOnes() {
        val app = AppHost.start()
        logInWithPin("1234")
        val token = app.credentials.token

        // The device has a fingerprint reader with a finger enrolled and a secure lock screen.
        Shadow.extract<ShadowFingerprintManager>(app.getSystemService(Context.FINGERPRINT_SERVICE))
            .apply { setIsHardwareDetected(true); setDefaultFingerprints(1) }
        Shadow.extract<ShadowKeyguardManager>(app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true)

        // Five minutes away from the app: it asks for the PIN, and offers the fingerprint.
        val unlock = AppHost.open(PinLockPromptActivity::class.java, Intent(app, PinLockPromptActivity::class.java)).get()
        assertTrue(unlock.findViewById<View>(R.id.fingerprint_icon).isShown)
        enter(unlock, "1234")
        AppHost.waitFor { unlock.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).resultCode)

        val prompt = AppHost.open(PinLockPromptActivity::class.java, Intent(app, PinLockPromptActivity::class.java)).get()
        repeat(4) {
            enter(prompt, "9999")
            later(4)
        }
        enter(prompt, "9999")
        assertEquals(app.getString(R.string.error_too_many_failed_pin_code_attempts), AppHost.shownTexts(prompt).first { "attempts" in it })
        later(3)

        AppHost.waitFor { app.credentials.token.takeIf { it.isEmpty() } }
        assertFalse(synchronized(server.tenant) { token in server.tenant.tokens })
    }
}
