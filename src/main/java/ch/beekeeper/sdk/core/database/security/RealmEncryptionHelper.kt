/*
 * Supplies a 64-byte database encryption key. The key is made once with SecureRandom, encrypted
 * with the RSA public key of an AndroidKeyStore key pair, and kept Base64-encoded in private
 * shared preferences. getEncryptionKey is the entry point. It returns the cached key, or goes
 * through getOrGenerateKey, which creates and stores the key on first use and then reads it back
 * and decrypts it with the private key. The key pair is created lazily the first time encrypt or
 * decrypt asks for it.
 */
package ch.beekeeper.sdk.core.database.security

import android.content.Context
import android.content.SharedPreferences
import android.security.KeyPairGeneratorSpec
import android.util.Base64

import ch.beekeeper.sdk.core.utils.extensions.logDebug

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.SecureRandom
import java.security.interfaces.RSAPublicKey
import java.util.Calendar

import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.security.auth.x500.X500Principal

class RealmEncryptionHelper(
    private val context: Context,
) {

    /**
     * Constructing the helper throws RealmEncryptionException when the AndroidKeyStore cannot be
     * obtained; load(null) must run before the keystore can be queried.
     */
    private val keyStore = try {
        KeyStore.getInstance("AndroidKeyStore")
            .apply { load(null) }
    } catch (ex: Exception) {
        logDebug("Failed to get instance of AndroidKeyStore: ${ex.message}")
        throw RealmEncryptionException("Failed to load keystore", ex)
    }

    private val preferences: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    /**
     * Returns the Realm encryption key. The key is stored in the preferences, encrypted with
     * an RSA key pair kept in the AndroidKeyStore.
     * Returns null if the generated or retrieved key doesn't have the expected length.
     */
    @Throws(RealmEncryptionException::class)
    fun getEncryptionKey(): ByteArray? {
        // Only the first successful call touches the keystore and preferences. A wrong-length
        // result is dropped, so null is returned and the next call tries again. Exceptions from
        // getOrGenerateKey propagate and also leave the cache empty.
        if (cachedKey == null) {
            logDebug("Encryption key not cached")
            cachedKey = getOrGenerateKey()
            if (cachedKey == null || cachedKey!!.size != KEY_LENGTH) {
                logDebug("Generated/retrieved invalid key")
                cachedKey = null
            }
        }
        return cachedKey
    }

    private fun getOrGenerateKey(): ByteArray {
        try {
            // A new key is written first and then read back, so new and existing keys go through
            // the same decode-and-decrypt path.
            if (!preferences.contains(PREF_KEY)) {
                logDebug("Encryption key not stored in preferences")
                generateAndStoreKey()
            }
            logDebug("Encrypting key from preferences: ${preferences.getString(PREF_KEY, "")!!.length} characters")
            val encryptedKey = Base64.decode(preferences.getString(PREF_KEY, ""), Base64.DEFAULT)
            logDebug("Encrypted encryption key: ${encryptedKey.size} bytes")
            // If the stored value was encrypted under a key pair that is no longer in the
            // keystore, getPrivateKeyEntry creates a new pair and decryption throws.
            return decrypt(encryptedKey)
        } catch (e: RealmEncryptionException) {
            logDebug("Encryption exception: ${e.message}")
            throw e
        } catch (ex: Exception) {
            logDebug("Unexpected exception while decrypting: ${ex.message}")
            throw RealmEncryptionException("Failed to get/generate encryption key", ex)
        }
    }

    private fun getPrivateKeyEntry(): KeyStore.PrivateKeyEntry {
        // Check if key pair is present, if not generate
        if (!keyStore.containsAlias(ALIAS)) {
            generateKeyPair(context)
        }
        return keyStore.getEntry(ALIAS, null) as KeyStore.PrivateKeyEntry
    }

    private fun generateAndStoreKey() {
        // Generating a 64-byte key, stored Base64-encoded as the preferences can only store strings
        val key = generateKey()
        logDebug("Generating key: ${key.size} bytes")
        val cipher = encrypt(key)
        logDebug("Encrypting key: ${cipher.size} bytes")
        val encryptedKey = Base64.encodeToString(cipher, Base64.DEFAULT)
        // apply() writes to disk asynchronously, but the in-memory preferences hold the value at
        // once, so getOrGenerateKey can read it straight back.
        preferences.edit().putString(PREF_KEY, encryptedKey).apply()
    }

    private fun encrypt(input: ByteArray): ByteArray {
        try {
            val privateKeyEntry = getPrivateKeyEntry()
            // Encryption needs only the public key from the pair's self-signed certificate; with
            // PKCS#1 padding the 64-byte key fits in one RSA block.
            val publicKey = privateKeyEntry.certificate.publicKey as RSAPublicKey
            val inputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            inputCipher.init(Cipher.ENCRYPT_MODE, publicKey)
            val outputStream = ByteArrayOutputStream()
            val cipherOutputStream = CipherOutputStream(outputStream, inputCipher)
            cipherOutputStream.write(input)
            // close() finishes the cipher, and the RSA output is only written then, so the buffer
            // must not be read before closing.
            cipherOutputStream.close()
            return outputStream.toByteArray()
        } catch (e: Exception) {
            throw RealmEncryptionException("Failed to encrypt", e)
        }
    }

    private fun decrypt(input: ByteArray): ByteArray {
        try {
            logDebug("Decrypting: ${input.size} bytes")
            val privateKeyEntry = getPrivateKeyEntry()
            val outputCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding")
            outputCipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.privateKey)
            val cipherInputStream = CipherInputStream(ByteArrayInputStream(input), outputCipher)
            val outputStream = ByteArrayOutputStream()
            // The ciphertext is pulled through the cipher in 1024-byte chunks until read returns
            // -1, and the plaintext is gathered in outputStream.
            val buffer = ByteArray(1024)
            var bytesRead: Int
            while (true) {
                bytesRead = cipherInputStream.read(buffer)
                if (bytesRead == -1) {
                    break
                }
                outputStream.write(buffer, 0, bytesRead)
            }
            cipherInputStream.close()
            outputStream.close()
            return outputStream.toByteArray()
        } catch (e: Exception) {
            logDebug("Failed to decrypt: ${e.message}")
            throw RealmEncryptionException("Failed to decrypt", e)
        }
    }

    /**
     * @return A 64 byte (512-bit) array that is used as the realm encryption key.
     */
    private fun generateKey(): ByteArray = SecureRandom().run {
        val key = ByteArray(KEY_LENGTH)
        nextBytes(key)
        return key
    }

    private fun generateKeyPair(context: Context) {
        try {
            // The certificate for the pair is valid for one year from now, with serial number 1.
            val start = Calendar.getInstance()
            val end = Calendar.getInstance()
            end.add(Calendar.YEAR, 1)
            val spec: KeyPairGeneratorSpec = KeyPairGeneratorSpec.Builder(context)
                .setAlias(ALIAS)
                .setSubject(X500Principal("CN=Database Key, O=Beekeeper"))
                .setSerialNumber(BigInteger.ONE)
                .setStartDate(start.time)
                .setEndDate(end.time)
                .build()
            // Generating through the AndroidKeyStore provider stores the pair under the spec's
            // alias, so the returned KeyPair is not kept.
            val kpg: KeyPairGenerator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore")
            kpg.initialize(spec)
            kpg.generateKeyPair()
        } catch (e: Exception) {
            throw RealmEncryptionException("Failed to generate encryption key", e)
        }
    }

    companion object {
        private const val PREF_NAME = "io.beekeeper.encryption"
        private const val PREF_KEY = "encrypted_key"
        private const val ALIAS = "beekeeper_db_encryption_keypair"
        private const val KEY_LENGTH = 64

        // Fixed key offered to callers as a fallback encryption key
        val FALLBACK_KEY = "ZB06poB7a96dL8_FRE9|Ww<2%]?3Ij(3wR3DnyNj0[{(,8g%jX2{02P35_p`N6|1".toByteArray()
        /**
         * Decrypted key shared by every instance of the helper; it stays null until
         * getEncryptionKey succeeds.
         */
        private var cachedKey: ByteArray? = null
    }
}
