package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

/**
 * Pins or unpins a post; the post's own JSON key for it is "sticky".
 */
internal class PinPost(@SerializedName("sticky") val pin: Boolean)
