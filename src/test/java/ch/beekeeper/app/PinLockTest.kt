/*
 * Checks the PIN lock a tenant can require: choosing the PIN after login, the prompt after time
 * away, fingerprint unlock, and the logout after repeated wrong PINs. Time passes through later,
 * which advances the main looper's clock and settles the app, so lock timers fire without real
 * waiting. logInWithPin goes from a fresh login through the configure screen to a restarted
 * HomeActivity. awayFor then sends that home to the background and back, and picks the prompt out
 * of the starts this caused. DeviceKeyStore registers an in-memory key store under the platform's
 * key store provider name.
 */
package ch.beekeeper.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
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
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowFingerprintManager
import org.robolectric.shadows.ShadowKeyguardManager
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.time.Duration
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The PIN lock's manager reads the clock through System.currentTimeMillis: instrumented, it follows the looper's clock. */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["ch.beekeeper.sdk.ui.authentication.pinlock"])
class PinLockTest {

    @get:Rule
    val standIn = StandInServerRule()

    private val server get() = standIn.server

    /**
     * Taps one key per character, so "1234" becomes four taps on the labels "1", "2", "3" and "4".
     */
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
        // The feature flag is set before login, so the tenant's configuration already asks for a
        // PIN when the app loads it.
        synchronized(server.tenant) { server.tenant.featureFlags["experimental_mobile_fingerprint_pin_locking"] = true }
        val home = AppHost.open(HomeActivity::class.java, AppHost.launcher)
        AppHost.endLogin(server, server.login("anna").redirect)
        // Home starts the configure screen for a result. Home is then paused and stopped, as it
        // would be beneath that screen.
        val request = AppHost.waitFor { shadowOf(home.get()).nextStartedActivityForResult }
        home.pause().stop()
        val configure = AppHost.open(PinLockConfigureActivity::class.java, request.intent).get()
        AppHost.idle()
        // With a mistake, a first entry followed by a different second one must raise the mismatch
        // error before two equal entries follow.
        if (mistake != null) {
            enter(configure, pin)
            enter(configure, mistake)
            assertEquals(app.getString(R.string.error_pin_codes_do_not_match), AppHost.waitForText(configure, "match"))
        }
        enter(configure, pin)
        enter(configure, pin)
        // Two seconds of looper time let any timers the configure screen set run before its result
        // is read.
        later(2)
        // The configure result is delivered to home by hand, since Robolectric does not route
        // activity results between activities on its own.
        shadowOf(home.get()).receiveResult(request.intent, shadowOf(configure).resultCode, shadowOf(configure).resultIntent)
        home.restart().resume()
        AppHost.idle()
        // After the PIN is set, the app starts its launcher intent again. The old home is
        // destroyed and a new one is opened with that intent, and the tests carry on with the new
        // one.
        val restarted = AppHost.waitFor { shadowOf(app).nextStartedActivity?.takeIf { it.component == AppHost.launcher.component } }
        home.pause().stop().destroy()
        return AppHost.open(HomeActivity::class.java, restarted)
    }

    @Test
    fun aTenantThatAsksForAPinHasItChosenTwiceBeforeHome() {
        AppHost.start()
        val home = logInWithPin("1234", mistake = "5678")

        AppHost.waitForText(home.get(), "Welcome to the new intranet")
    }

    /** Leaves the app for [minutes] and comes back to [home]; gives the PIN prompt that the app opens then, if any. */
    private fun awayFor(home: ActivityController<HomeActivity>, minutes: Long): Intent? {
        home.pause().stop()
        // Starts queued before leaving are drained, so the search below sees only those caused by
        // coming back.
        while (shadowOf(home.get()).nextStartedActivity != null) continue
        later(minutes * 60)
        home.restart().resume()
        AppHost.idle()
        // Reads queued starts until the queue is empty or a PinLockPromptActivity start appears.
        // Null means coming back asked for no PIN.
        return generateSequence { shadowOf(home.get()).nextStartedActivity }
            .firstOrNull { it.component?.className == PinLockPromptActivity::class.java.name }
    }

    @Test
    fun fiveMinutesAwayTheAppAsksForThePinAndTakesTheFingerprint() {
        val app = AppHost.start()
        val home = logInWithPin("1234")
        // Four minutes away must not bring up the prompt, while the six minutes below must.
        assertEquals(null, awayFor(home, 4))

        // The device has a fingerprint reader with a finger enrolled, a secure lock screen and its key store.
        val reader = Shadow.extract<ShadowFingerprintManager>(app.getSystemService(Context.FINGERPRINT_SERVICE))
            .apply { setIsHardwareDetected(true); setDefaultFingerprints(1) }
        Shadow.extract<ShadowKeyguardManager>(app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true)
        // Inserted at position 1, so it is found before any other provider of the same types. The
        // finally block removes it by name, so later tests run without it.
        Security.insertProviderAt(DeviceKeyStore(), 1)
        try {
            val asked = awayFor(home, 6)!!
            val unlock = AppHost.open(PinLockPromptActivity::class.java, asked).get()
            // The icon is expected to be visible now that the device has a reader, an enrolled
            // finger and a secure lock screen.
            assertTrue(unlock.findViewById<View>(R.id.fingerprint_icon).isShown)

            // The shadow reader reports a successful scan to the callback the prompt registered.
            // One second of looper time then lets the prompt close with RESULT_OK.
            reader.authenticationSucceeds()
            later(1)
            AppHost.waitFor { unlock.isFinishing.takeIf { it } }
            assertEquals(Activity.RESULT_OK, shadowOf(unlock).resultCode)
        } finally {
            Security.removeProvider("AndroidKeyStore")
        }
    }

    @Test
    fun thePromptTakesTheRightPinAndLogsOutAfterFiveWrongOnes() {
        val app = AppHost.start()
        logInWithPin("1234")
        // The token is kept so the server can be checked for it after the logout empties the app's
        // copy.
        val token = app.credentials.token

        // The prompt is opened directly with an explicit intent, without any time away. The right
        // PIN must close it with RESULT_OK.
        val unlock = AppHost.open(PinLockPromptActivity::class.java, Intent(app, PinLockPromptActivity::class.java)).get()
        enter(unlock, "1234")
        AppHost.waitFor { unlock.isFinishing.takeIf { it } }
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).resultCode)

        val prompt = AppHost.open(PinLockPromptActivity::class.java, Intent(app, PinLockPromptActivity::class.java)).get()
        // Makes four wrong entries, each followed by four seconds of looper time so the prompt's
        // timers run before the next one. The fifth entry then shows the too-many-attempts
        // message.
        repeat(4) {
            enter(prompt, "9999")
            later(4)
        }
        enter(prompt, "9999")
        assertEquals(app.getString(R.string.error_too_many_failed_pin_code_attempts), AppHost.shownTexts(prompt).first { "attempts" in it })
        // Three more seconds let the logout run. It is expected to empty the app's token and leave
        // that token absent from the tenant's list.
        later(3)

        AppHost.waitFor { app.credentials.token.takeIf { it.isEmpty() } }
        assertFalse(synchronized(server.tenant) { token in server.tenant.tokens })
    }

    /** The device's key store, which keeps the keys that the fingerprint reader unlocks: AES keys by their alias. */
    class DeviceKeyStore : Provider("AndroidKeyStore", "1.0", "the device's key store") {
        init {
            put("KeyStore.AndroidKeyStore", Store::class.java.name)
            put("KeyGenerator.AES", AesKeys::class.java.name)
        }

        /**
         * Supports only init with a KeyGenParameterSpec, whose keystoreAlias names the key. Other
         * spec types fail the cast, and the other init forms throw.
         */
        class AesKeys : KeyGeneratorSpi() {
            private var alias = ""
            override fun engineInit(random: SecureRandom?) = throw UnsupportedOperationException("the key needs its spec")
            override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) { alias = (params as KeyGenParameterSpec).keystoreAlias }
            override fun engineInit(keysize: Int, random: SecureRandom?) = throw UnsupportedOperationException("the key needs its spec")
            /**
             * Creates a fresh random key of 32 bytes, that is AES-256. It is saved under the alias
             * from init so that Store returns it by that alias.
             */
            override fun engineGenerateKey(): SecretKey =
                SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES").also { keys[alias] = it }
        }

        /**
         * Keeps key entries only, in the shared keys map. It holds no certificates or dates, and
         * load and store do nothing, so its contents live only in memory.
         */
        class Store : KeyStoreSpi() {
            override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]
            override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
            override fun engineGetCertificate(alias: String): Certificate? = null
            override fun engineGetCreationDate(alias: String): Date? = null
            override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
            override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
            override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
            override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
            override fun engineAliases(): java.util.Enumeration<String> = Collections.enumeration(keys.keys)
            override fun engineContainsAlias(alias: String) = alias in keys
            override fun engineSize() = keys.size
            override fun engineIsKeyEntry(alias: String) = alias in keys
            override fun engineIsCertificateEntry(alias: String) = false
            override fun engineGetCertificateAlias(cert: Certificate): String? = null
            override fun engineStore(stream: OutputStream?, password: CharArray?) = Unit
            override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit
        }

        companion object {
            /**
             * Shared by AesKeys and Store, so a key generated by one is read through the other. As
             * a companion map, its entries outlive any single provider instance.
             */
            val keys = mutableMapOf<String, Key>()
        }
    }
}
