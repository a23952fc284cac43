package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

/**
 * [oldPassword] current password of the user
 * [newPassword] will be set as the new password of the user, replacing the current one
 */
internal class PasswordUpdate (
    @SerializedName("old_password") val oldPassword: String,
    @SerializedName("new_password") val newPassword: String
)
