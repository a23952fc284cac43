/*
 * Holds the current user's relation to a stream: an unread count, a subscription flag and a list
 * of permission strings. The admin, moderator and write checks each look up one fixed permission
 * string in that list through hasPermission.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.local.RealmString
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject

/**
 * The model object representing the stream 'self' context.
 */
open class StreamSelf : RealmObject() {

    var unread: Int = 0

    @SerializedName("subscribed")
    var isSubscribed: Boolean = false

    @SerializedName("permission")
    var permissions: RealmList<RealmString> = RealmList()

    val isStreamAdmin: Boolean
        get() = hasPermission(PERMISSION_STREAM_ADMIN)

    val isStreamModerator: Boolean
        get() = hasPermission(PERMISSION_STREAM_MODERATOR)

    fun canWrite(): Boolean {
        return hasPermission(PERMISSION_WRITE)
    }

    /**
     * Linear scan with an exact, case-sensitive match that returns on the first hit, so duplicates
     * change nothing. An empty list gives false.
     */
    private fun hasPermission(permission: String): Boolean {
        for (currentPermission in permissions) {
            if (permission == currentPermission.string) {
                return true
            }
        }
        return false
    }

    companion object {

        private const val PERMISSION_STREAM_ADMIN = "community_admin"
        private const val PERMISSION_STREAM_MODERATOR = "stream.moderate"
        private const val PERMISSION_WRITE = "write"
    }
}
