package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

/**
 * Sets an uploaded image as the group conversation's image.
 */
internal class GroupConversationImageUpdate(
    val id: Int,
    @SerializedName("image_id") val imageId: Int
)
