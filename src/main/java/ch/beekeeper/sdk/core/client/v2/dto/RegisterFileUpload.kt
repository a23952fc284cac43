/*
 * Request body that registers a file upload by name, key, media type and size.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

internal class RegisterFileUpload(
        private val name: String,
        private val key: String,
        @SerializedName("media_type") private val mediaType: String,
        private val size: Long
)
