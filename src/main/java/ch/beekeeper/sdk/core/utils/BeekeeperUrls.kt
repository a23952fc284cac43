/*
 * Builds and classifies URIs for the platform. It creates base, login, post and API URLs for a
 * domain, and tests whether a URI is a listed web host, the current tenant's host, or an
 * app-scheme link for login, QR scanning, actions or deep links. URL builders and scheme checks
 * share requiresHttps, so development tenant domains use http and all other domains use https.
 */
package ch.beekeeper.sdk.core.utils

import android.net.Uri
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.extensions.isHttps
import ch.beekeeper.sdk.core.utils.extensions.isWebUrl

internal object BeekeeperUrls {

    private const val DEV_TENANT_DOMAIN_SUFFIX = ".dev-tenant.example"
    private const val SELF_SERVICE_DOMAIN = "signup.platform.example"
    private const val DUMMY_DOMAIN = "dummy.platform.example"

    private const val BEEKEEPER_URL_SCHEME = "beekeeper"
    private const val AUTHENTICATION_URL_HOST = "login"
    private const val QR_SCANNER_URL_HOST = "qr-scanner"
    private const val DEEP_LINK_URL_HOST = "deep-link"
    private const val ACTION_HOST = "action"

    private const val LOGIN_PATH = "/login"
    private const val API_ROOT_PATH = "/api/2/"
    private const val QR_LOGIN_PATH = "quick-login"

    /**
     * Host suffixes whose URIs are treated as Beekeeper URIs.
     */
    private val SAFE_DOMAIN_SUFFIXES = hashSetOf(
        ".platform.example",
        ".platform-staging.example",
        DEV_TENANT_DOMAIN_SUFFIX,
        ".partner-one.example",
        "intranet.customer-one.example",
        "portal.customer-two.example",
        "hub.customer-three.example",
    )

    fun getApiBaseUrl(): Uri =
        Uri.Builder()
            .scheme("https")
            .authority(DUMMY_DOMAIN)
            .path(API_ROOT_PATH)
            .build()

    /**
     * Matches on host suffix, so any subdomain of a listed suffix passes. A URI with no host never
     * matches, and an http URL passes only for development tenant hosts.
     */
    fun isBeekeeperUri(uri: Uri): Boolean =
        SAFE_DOMAIN_SUFFIXES.any { uri.host?.endsWith(it) == true } && isValidScheme(uri)

    /**
     * Accepts web URLs using `https`, or `http` for hosts that do not require `https`.
     */
    private fun isValidScheme(uri: Uri): Boolean =
        uri.isWebUrl() && (uri.isHttps() || uri.host?.requiresHttps() == false)

    fun isAuthenticationUri(uri: Uri): Boolean =
        uri.scheme == BEEKEEPER_URL_SCHEME
            && uri.host == AUTHENTICATION_URL_HOST
            && uri.pathSegments.size >= 2

    fun isQRScannerUri(uri: Uri): Boolean =
        uri.scheme == BEEKEEPER_URL_SCHEME && uri.host == QR_SCANNER_URL_HOST

    /**
     * Checks only the path and ignores scheme and host, so any URI whose path is exactly
     * quick-login/<x> matches.
     */
    fun isQuickLoginUri(uri: Uri): Boolean =
        uri.pathSegments.size == 2 && uri.pathSegments[0] == QR_LOGIN_PATH

    fun isActionUri(uri: Uri): Boolean =
        uri.scheme == BEEKEEPER_URL_SCHEME && uri.host == ACTION_HOST

    fun isClearRealmUri(uri: Uri): Boolean = isActionUri(uri) && uri.pathSegments.getOrNull(0) == "clearRealm"

    /**
     * Returns false when the URI, its scheme or its host is null; the inner return leaves the
     * function directly with the comparison result.
     */
    fun isDeepLinkingUri(uri: Uri?): Boolean =
        uri?.scheme?.let { scheme ->
            uri.host?.let { host ->
                return scheme == BEEKEEPER_URL_SCHEME && host == DEEP_LINK_URL_HOST
            }
        } ?: false

    fun getBaseUrl(domainName: String): Uri =
        Uri.Builder()
            .scheme(getUrlSchemeForDomainName(domainName))
            .authority(domainName)
            .build()

    fun getLoginUrl(domainName: String): Uri {
        // An empty domain falls back to the self-service signup domain.
        val domain = domainName.ifEmpty { SELF_SERVICE_DOMAIN }
        return Uri.Builder()
            .scheme(getUrlSchemeForDomainName(domain))
            .authority(domain)
            .path(LOGIN_PATH)
            .build()
    }

    fun getPostUrl(domainName: String, postId: Int): Uri =
        BeekeeperUrls.getBaseUrl(domainName).buildUpon()
            .appendPath("post")
            .appendPath(postId.toString())
            .build()

    fun isCurrentTenantUri(uri: Uri, credentials: BeekeeperCredentials, allowInsecure: Boolean = false): Boolean {
        val isCurrentDomain = uri.host.equals(credentials.domainName, ignoreCase = true)
        // With allowInsecure, any web URL on the tenant host passes, including http; otherwise the
        // https rule of isValidScheme applies.
        val hasValidScheme = (allowInsecure && uri.isWebUrl()) || isValidScheme(uri)
        return isCurrentDomain && hasValidScheme
    }

    /**
     * Returns `https` for all domains except development tenant domains ending in [DEV_TENANT_DOMAIN_SUFFIX],
     * which use `http`.
     */
    fun getUrlSchemeForDomainName(domainName: String): String =
        if (domainName.requiresHttps()) "https" else "http"

    /** Returns `false` for development tenant domains and `true` otherwise. */
    private fun String.requiresHttps(): Boolean = !this.endsWith(DEV_TENANT_DOMAIN_SUFFIX)

    fun toAbsoluteUrl(uri: Uri, domainName: String): Uri {
        // Absolute URIs are returned unchanged. A relative one such as /post/5 takes the scheme
        // and authority from getBaseUrl and keeps its own path and query.
        if (uri.isAbsolute) {
            return uri
        }
        val baseUrl = getBaseUrl(domainName)
        return uri.buildUpon()
            .authority(baseUrl.authority)
            .scheme(baseUrl.scheme)
            .build()
    }
}
