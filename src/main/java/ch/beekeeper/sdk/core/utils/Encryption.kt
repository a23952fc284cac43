/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding under the given key,
 * carrying the ciphertext as Base64 text. The public methods convert between strings and bytes and
 * wrap any failure in EncryptionException or DecryptionException. The private byte methods build a
 * fresh key spec and Cipher on each call.
 */
package ch.beekeeper.sdk.core.utils

import android.util.Base64
import java.nio.charset.Charset
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal class Encryption(private val key: ByteArray) {

    fun encrypt(plainText: String): String =
        try {
            // Kotlin's toByteArray uses UTF-8, matching the UTF-8 decoding in decrypt.
            val encryptedBytes = encrypt(plainText.toByteArray())
            // NO_WRAP keeps the output on one line, and the DEFAULT decoding in decrypt accepts
            // that form.
            Base64.encode(encryptedBytes, Base64.NO_WRAP).toString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            throw Encryption.EncryptionException(e)
        }

    fun decrypt(encryptedMessage: String): String =
        try {
            val encryptedBytes = Base64.decode(encryptedMessage, Base64.DEFAULT)
            decrypt(encryptedBytes).toString(Charset.forName("UTF-8"))
        } catch (e: Exception) {
            throw Encryption.DecryptionException(e)
        }

    @Throws(Exception::class)
    private fun encrypt(plainText: ByteArray): ByteArray =
        with(SecretKeySpec(key, ALGORITHM)) {
            Cipher.getInstance(ALGORITHM).apply {
                // The key must be 16, 24 or 32 bytes for AES, or init throws and encrypt wraps the
                // error.
                init(Cipher.ENCRYPT_MODE, this@with, IvParameterSpec(IV))
            }.doFinal(plainText)
        }

    @Throws(Exception::class)
    private fun decrypt(encrypted: ByteArray): ByteArray =
        with(SecretKeySpec(key, ALGORITHM)) {
            Cipher.getInstance(ALGORITHM).apply {
                init(Cipher.DECRYPT_MODE, this@with, IvParameterSpec(IV))
            }.doFinal(encrypted)
        }

    class EncryptionException(cause: Throwable) : RuntimeException(cause)
    class DecryptionException(cause: Throwable) : RuntimeException(cause)

    companion object {

        // Fixed IV shared by every encryption and decryption
        private val IV = "0123456789012345".toByteArray()
        private const val ALGORITHM = "AES/CBC/PKCS5Padding"
    }
}
