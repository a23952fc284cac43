/*
 * Token with its public id, an optional pin code and a pin attempt count, converted to and from
 * JSON with Gson.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.GsonBuilder
import com.google.gson.annotations.SerializedName

data class TokenBundle(
        val token: String,
        @SerializedName("public_id") val publicId: String,
        val pinCode: String? = null,
        val pinAttempts: Int = 0
) {
    companion object {
        fun fromJSON(token: String): TokenBundle? {
            // Only text starting with "{" is parsed; any other string returns null.
            return if (token.startsWith("{")) {
                GsonBuilder()
                        .create()
                        .fromJson(token, TokenBundle::class.java)
            } else null
        }

        fun toJSON(tokenBundle: TokenBundle): String {
            return GsonBuilder()
                    .create()
                    .toJson(tokenBundle);
        }
    }
}
