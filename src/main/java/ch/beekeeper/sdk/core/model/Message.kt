/*
 * Holds one chat message that is stored in Realm and read from JSON by Gson, where snake_case keys
 * map to camelCase properties. Photos, files, links and addons are Realm lists that start empty.
 * The message's date comes from `created`, and its receipt state and event flag are worked out
 * from stored strings. The companion holds the message type values and the Realm property names
 * used in queries.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.addons.AddonWrapper
import ch.beekeeper.sdk.core.model.interfaces.HasDate
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Message (

        @PrimaryKey var id: Int = 0,

        @SerializedName("conversation_id") var conversationId: Int = 0,

        @SerializedName("message_type") var messageType: String = TYPE_REGULAR,

        @Index var created: Date = Date(),

        var uuid: String? = null,

        var text: String? = null,

        var photos: RealmList<Medium> = RealmList(),

        var files: RealmList<FileAttachment> = RealmList(),

        var links: RealmList<Link> = RealmList(),

        var addons: RealmList<AddonWrapper> = RealmList(),

        var name: String? = null,

        var profile: String? = null,

        var avatar: String? = null,

        @SerializedName("user_id") var userId: String? = null,

        @SerializedName("current_receipt_state") var currentReceiptState: String? = null,

        var previousMessageId: Int? = null,

        override var timestamp: Long = 0L

) : RealmObject(), HasDate, Updatable {

    /**
     * Builds a local message from its text and at most one photo; a null medium leaves the photo
     * list empty.
     */
    constructor(text: String, medium: Medium?) : this () {
        this.text = text
        medium?.let { this.photos.add(medium) }
    }

    override val date: Date
        get() = created

    /**
     * Any state string that no enum value matches, null included, becomes UNKNOWN.
     */
    val receiptState get() = MessageReceiptState.parse(currentReceiptState)

    val isEvent get() = messageType == TYPE_EVENT

    companion object {

        const val TYPE_REGULAR = "regular"
        const val TYPE_EVENT = "event"
        const val TYPE_CONTROL = "control"

        /**
         * These are Kotlin property names, not JSON keys, so a query uses "conversationId" rather
         * than "conversation_id".
         */
        const val FIELD_ID = "id"
        const val FIELD_CONVERSATION_ID = "conversationId"
        const val FIELD_MESSAGE_TYPE = "messageType"
        const val FIELD_PREVIOUS_MESSAGE_ID = "previousMessageId"
    }
}
