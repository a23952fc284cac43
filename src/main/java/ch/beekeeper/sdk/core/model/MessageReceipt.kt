/*
 * Holds one user's receipt for one message, stored in Realm. After deserialization, its primary
 * key is built from the user id and the message id.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Transformable
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import java.util.Date

open class MessageReceipt (

        @PrimaryKey var id: String? = null,

        @SerializedName("message_id") var messageId: Int = 0,

        @SerializedName("receipt_type") var receiptType: String? = null,

        @Index var created: Date? = null,

        var user: ConversationMemberUser? = null,

        override var timestamp: Long = 0L

) : RealmObject(), Transformable, Updatable {

    /**
     * The key has the form user id, '-', message id; user "u1" and message 42 give "u1-42", so a
     * second receipt for the same user and message gets the same key. It throws if `user` is null.
     */
    override fun transform() {
        id = StringBuilder()
                .append(user!!.id)
                .append('-')
                .append(messageId)
                .toString()
    }

    /**
     * Only the exact string "read" counts as read.
     */
    val isRead get() = receiptType == RECEIPT_TYPE_READ

    companion object {

        const val RECEIPT_TYPE_READ = "read"

        const val FIELD_ID = "id"
        const val FIELD_MESSAGE_ID = "messageId"
        const val FIELD_RECEIPT_TYPE = "receiptType"
        const val FIELD_CREATED = "created"
        const val FIELD_USER = "user"
    }
}
