/*
 * Holds status counts in Realm under the primary key id, with an optional update and announcement
 * whose presence the two has-methods test.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * The model object representing the status info.
 */
open class Status : RealmObject(), Updatable {

    @PrimaryKey
    var id: Int = 0

    var notifications: Int = 0

    /**
     * Read from the JSON key unread_messages.
     */
    @SerializedName("unread_messages")
    var unreadMessages: Int = 0

    override var timestamp: Long = 0

    var update: Update? = null

    var announcement: Announcement? = null

    fun hasUpdate(): Boolean {
        return update != null
    }

    fun hasAnnouncement(): Boolean {
        return announcement != null
    }
}
