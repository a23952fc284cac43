/*
 * Upload URL plus extra form fields, which default to empty values.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

class UploadToken {
    @SerializedName("upload_url") val uploadUrl: String = ""
    @SerializedName("additional_form_data") val formData : List<NameValuePair> = emptyList()
}
