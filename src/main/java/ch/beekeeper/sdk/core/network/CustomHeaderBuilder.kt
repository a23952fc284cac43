/*
 * Collects extra HTTP headers through a fluent chain and returns them as a map. jwtAuthorization
 * adds a JWT signed with HS256, using the credentials' token bytes as the key. The token carries
 * the request URL, the creation time formatted by DateUtil and the token's public id.
 */
package ch.beekeeper.sdk.core.network

import android.net.Uri

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.DateUtil

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm

import java.util.Date

class CustomHeaderBuilder {

    private val headers = mutableMapOf<String, String>()

    fun jwtAuthorization(uri: Uri, credentials: BeekeeperCredentials): CustomHeaderBuilder = apply {
        // The header key is fixed, so calling this again replaces the earlier token.
        headers[HEADER_KEY_JWT_AUTH] = jwtSign(uri.toString(), credentials)
    }

    /**
     * toMap returns a new map, so later builder calls do not change maps already returned.
     */
    fun build() = headers.toMap()

    companion object {
        private const val HEADER_KEY_JWT_AUTH = "X-BKPR-JWT-V1"

        private fun jwtSign(url: String, credentials: BeekeeperCredentials): String {
            return Jwts.builder().setHeaderParam("v", 1)
                    .claim("url", url)
                    .claim("created", DateUtil.formatDate(Date()))
                    .claim("public_id", credentials.tokenPublicId)
                    .signWith(SignatureAlgorithm.HS256, credentials.token!!.toByteArray())
                    .compact()
        }
    }
}
