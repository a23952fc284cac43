/*
 * Reads the domain name, token and public id from the first three URI path segments, using blank
 * for any missing one. For path /a/b the token is b, the public id is empty, and the result is
 * valid.
 */
package ch.beekeeper.sdk.core.authentication

import android.net.Uri

class Authentication(url: Uri) {

    val domainName: String
    val authenticationToken: String
    val publicId: String

    val isValid: Boolean
        get() = domainName.isNotEmpty() && authenticationToken.isNotEmpty()

    init {
        domainName = url.pathSegments.getOrElse(0) { return@getOrElse "" }
        authenticationToken = url.pathSegments.getOrElse(1) { return@getOrElse "" }
        publicId = url.pathSegments.getOrElse(2) { return@getOrElse "" }
    }

}
