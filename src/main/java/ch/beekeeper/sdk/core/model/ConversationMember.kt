/*
 * Links a user to a conversation with a role, stored in Realm under a local key that transform
 * builds from the conversation id and the user id.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Transformable
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ConversationMember(
    @PrimaryKey var localId: String = ""
) : RealmObject(), Updatable, Transformable {
    companion object {
        const val ROLE_ADMIN = "admin"
        const val ROLE_MEMBER = "member"

        const val FIELD_CONVERSATION_ID = "conversationId"
        const val FIELD_USER = "user"
        const val FIELD_DISPLAY_NAME = "displayName"
    }

    @SerializedName("conversation_id")
    var conversationId: Int = 0

    var user: ConversationMemberUser? = null

    var displayName: String = ""

    var role: String = ROLE_MEMBER

    override var timestamp: Long = 0L

    /**
     * Requires user to be set, or the !! throws. Conversation 12 and user abc give localId 12_abc,
     * and displayName is copied from the user.
     */
    override fun transform() {
        displayName = user!!.displayName
        localId = "${conversationId}_${user!!.id}"
    }

    val isChatAdmin: Boolean
        get() = this.role == ROLE_ADMIN
}
