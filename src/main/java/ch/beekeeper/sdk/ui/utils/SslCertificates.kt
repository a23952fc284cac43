package ch.beekeeper.sdk.ui.utils

import android.net.http.SslCertificate
import android.os.Build

/**
 * Certificates the web view accepts even though the platform rejects them.
 */
object SslCertificates {

    /**
     * DER encoding of the CloudFront certificate that is let through on an SSL_INVALID error. The
     * certificate itself was not part of the first commit, so this is empty and matches no
     * certificate: every SSL error takes the default handling until it is filled in.
     */
    val CLOUDFRONT_SSL_CERTIFICATE = ByteArray(0)

    /**
     * The platform stores the X.509 certificate under this key when saving an SslCertificate.
     */
    private const val KEY_X509_CERTIFICATE = "x509-certificate"

    /**
     * Returns the DER encoding of the certificate, or null when it carries no X.509 certificate.
     */
    fun toByteArray(certificate: SslCertificate): ByteArray? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            certificate.x509Certificate?.encoded
        } else {
            SslCertificate.saveState(certificate).getByteArray(KEY_X509_CERTIFICATE)
        }
    }
}
