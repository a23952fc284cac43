/*
 * Runs a fingerprint scan and publishes its outcome as a stream of events. start checks for
 * hardware, enrolled fingerprints and a secure lock screen. It then generates an AES key in the
 * Android keystore that requires user authentication, wraps an encrypting cipher over it and
 * passes it to FingerprintManager.authenticate. The callback turns each result into an Event on
 * the subject behind events. stop cancels the scan and sets a flag so the error caused by that
 * cancellation is not reported.
 */
package ch.beekeeper.sdk.ui.authentication.pinlock

import android.app.KeyguardManager
import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.Build
import android.os.CancellationSignal
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties

import androidx.annotation.RequiresApi

import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.ui.utils.restarter.Restartable

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.security.KeyStore

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey

@RequiresApi(Build.VERSION_CODES.M)
class FingerprintHelper(val context: Context) : Restartable {

    /**
     * Exposes the subject only as an Observable. A PublishSubject replays nothing, so subscribers
     * must attach before start to see every result.
     */
    val events: Observable<Event>
        get() = eventsSubject

    private val eventsSubject = PublishSubject.create<Event>()

    private val fingerprintManager by lazy { context.getSystemService(Context.FINGERPRINT_SERVICE) as FingerprintManager }
    private val keyStore by lazy { KeyStore.getInstance("AndroidKeyStore") }

    private var cancellationSignal: CancellationSignal? = null
    /**
     * Set by stop just before cancelling, so onAuthenticationError can tell a cancellation it
     * asked for from a real error. start clears it for each new scan.
     */
    private var selfCancelled = false

    private val callback = object : FingerprintManager.AuthenticationCallback() {

        override fun onAuthenticationError(errorMessageId: Int, errorMessage: CharSequence) {
            if (!selfCancelled) {
                eventsSubject.onNext(Event(EventType.ERROR, errorMessage))
            }
        }

        override fun onAuthenticationHelp(helpMessageId: Int, helpMessage: CharSequence) {
            eventsSubject.onNext(Event(EventType.HELP_NEEDED, helpMessage))
        }

        override fun onAuthenticationFailed() {
            // A fingerprint was read but not recognised. It is reported as ERROR with a null
            // message, unlike system errors, which carry text.
            eventsSubject.onNext(Event(EventType.ERROR))
        }

        override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
            eventsSubject.onNext(Event(EventType.SUCCESS))
        }
    }

    fun isFingerprintAuthAvailable(): Boolean {
        return try {
            // Any exception thrown by the system services counts as unavailable instead of
            // propagating.
            fingerprintManager.isHardwareDetected
                    && fingerprintManager.hasEnrolledFingerprints()
                    && (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager).isDeviceSecure
        } catch (e: Throwable) {
            Logging.exception(javaClass.name, e)
            false
        }
    }

    override fun start() {
        if (!isFingerprintAuthAvailable()) return
        try {
            val cipher = getCipher()
            if (cipher != null) {
                val cryptoObject = FingerprintManager.CryptoObject(cipher)
                cancellationSignal = CancellationSignal()
                selfCancelled = false
                // The signal is kept in a field so stop can cancel this scan later.
                fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, callback, null)
            }
        } catch (e: Throwable) {
            Logging.exception(javaClass.name, e)
        }
    }

    override fun stop() {
        // Calling stop when no scan is running does nothing.
        if (cancellationSignal != null) {
            selfCancelled = true
            cancellationSignal?.cancel()
            cancellationSignal = null
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun getCipher(): Cipher? {
        return try {
            // A key under the same alias is generated on every call, before the keystore is loaded
            // and the key is read back.
            createKey()
            keyStore.load(null)
            val key = keyStore.getKey(KEY_NAME, null) as SecretKey
            // Any failure in this chain returns null, and start then skips authenticating without
            // reporting an event.
            Cipher.getInstance("AES/CBC/PKCS7Padding").apply { init(Cipher.ENCRYPT_MODE, key) }
        } catch (e: Throwable) {
            Logging.exception(javaClass.name, e)
            null
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    private fun createKey() {
        try {
            val keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore")
            val keySpec = KeyGenParameterSpec.Builder(
                    KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT
            )
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .build()
            keyGenerator.init(keySpec)
            keyGenerator.generateKey()
        } catch (e: Exception) {
            // Checked exceptions are wrapped so that the catch in getCipher logs them and returns
            // null.
            throw RuntimeException(e)
        }
    }

    /**
     * message is null for an unrecognised fingerprint and holds the system text for errors and
     * help.
     */
    data class Event(val type: EventType, val message: CharSequence? = null)

    enum class EventType {
        ERROR, HELP_NEEDED, SUCCESS
    }

    companion object {

        private const val KEY_NAME = "fingerprint_key"
    }
}
