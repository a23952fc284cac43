package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

/**
 * Locks or unlocks a post for comments; the post's own JSON key for it is "locked".
 */
internal class LockPost(@SerializedName("locked") val lock: Boolean)
