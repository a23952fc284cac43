package ch.beekeeper.sdk.core.utils.extensions

import android.net.Uri

fun Uri.isWebUrl(): Boolean {
    // A missing scheme counts as empty, so relative URIs are never web URLs.
    val scheme = this.scheme?.lowercase() ?: ""
    return scheme == SCHEME_HTTP || scheme == SCHEME_HTTPS
}

fun Uri.isHttps(): Boolean {
    val scheme = this.scheme?.lowercase()
    return scheme == SCHEME_HTTPS
}

/**
 * Only http or https URIs count; a missing bkpr-external parameter means false.
 */
fun Uri.isExternalUrl() = isWebUrl() && this.getBooleanQueryParameter(QUERY_PARAM_EXTERNAL, false)

/**
 * Returns a new URI instance with the given [key] query parameter removed.
 */
fun Uri.withoutQueryParameter(key: String): Uri {
    // Clearing the query and re-appending each name keeps only the first value of a repeated key,
    // since getQueryParameter returns the first.
    var builder = buildUpon()
            .query(null)
    queryParameterNames
            .filter { it != key }
            .forEach { builder = builder.appendQueryParameter(it, this.getQueryParameter(it)) }
    return builder.build()
}

/**
 * Returns a new URI instance with query parameters from the [other] URI.
 */
fun Uri.copyQueryParametersFrom(other: Uri): Uri {
    var builder = buildUpon()
    // Existing parameters are kept, so a key present in both URIs ends up with both values.
    other.queryParameterNames
            .forEach { builder = builder.appendQueryParameter(it, other.getQueryParameter(it)) }
    return builder.build()
}

/**
 * Returns a new URI instance without a scheme and authority
 */
fun Uri.toRelative(): Uri = buildUpon()
            .scheme(null)
            .authority(null)
            .build()

private const val SCHEME_HTTP = "http"

private const val SCHEME_HTTPS = "https"

private const val QUERY_PARAM_EXTERNAL = "bkpr-external"
