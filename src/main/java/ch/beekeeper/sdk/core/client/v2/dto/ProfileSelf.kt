package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

/**
 * The "self" part of a profile: how the profile relates to the logged-in user.
 */
internal class ProfileSelf {
    @SerializedName("is_managed_by_me")
    val isManagedByMe: Boolean = false

    @SerializedName("is_me")
    val isMe: Boolean = false
}
