/*
 * Realm-persisted chat marker identified by id and tied to a message; isUnreadMarker counts it as
 * an unread marker only when its type, visibility and version all equal fixed values.
 */
package ch.beekeeper.sdk.core.model.chatmarkers

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ChatMarker : RealmObject() {

    @PrimaryKey
    var id: String = ""

    @SerializedName("chat_marker_type")
    var type: String = ""

    var title: String? = null

    var version: Int = 0

    @SerializedName("message_id")
    var messageId: Int? = 0

    var visibility: String? = VISIBILITY_SHOW

    var color: String? = null

    /**
     * A marker of type unread still returns false when its version is 2 or its visibility is
     * anything other than show.
     */
    val isUnreadMarker: Boolean
        get() = type == TYPE_UNREAD && visibility == VISIBILITY_SHOW && version == VERSION_UNREAD

    companion object {

        private const val TYPE_UNREAD = "unread"
        private const val VERSION_UNREAD = 1

        private const val VISIBILITY_SHOW = "show"

    }
}
