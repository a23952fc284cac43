/*
 * Links a message to its receipts, which come from the "message_receipts" key, and keys the record
 * by the message's own id.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Transformable
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Message's info related stuff.
 */
open class MessageInfo (

        @PrimaryKey var id: Int = 0,

        var message: Message? = null,

        @SerializedName("message_receipts") var receipts: RealmList<MessageReceipt> = RealmList()

) : RealmObject(), Transformable {

    /**
     * Needs `message` to be set; if it is null, `!!` throws before any id is assigned.
     */
    override fun transform() {
        id = message!!.id
    }

    companion object {
        const val FIELD_ID = "id"
    }
}
