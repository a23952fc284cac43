/*
 * Holds one chat conversation as a Realm object filled from JSON by Gson, with snake_case keys
 * mapped through SerializedName. Folder and type are stored as plain strings and read through
 * derived flags that compare them with the companion constants, so a value outside those constants
 * makes each of those flags false. Chat markers are stored with the row, while messages are marked
 * Ignore and are kept only in memory.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker
import ch.beekeeper.sdk.core.model.interfaces.HasDate
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Conversation() : RealmObject(), Updatable, HasDate {
    companion object {
        const val FOLDER_INBOX = "inbox"
        const val FOLDER_ARCHIVE = "archive"

        const val TYPE_ONE_ON_ONE = "one_on_one"
        const val TYPE_GROUP = "group"
        const val TYPE_CAMPAIGN = "campaign"
        const val TYPE_SURVEY = "survey"

        /**
         * Each FIELD value equals the Kotlin property name, not the JSON key; for example
         * conversationType, not conversation_type.
         */
        const val FIELD_ID = "id"
        const val FIELD_PROFILE = "profile"
        const val FIELD_FOLDER = "folder"
        const val FIELD_CONVERSATION_TYPE = "conversationType"
        const val FIELD_MODIFIED = "modified"
    }

    @PrimaryKey
    var id: Int = 0
    var profile: String? = null
    var name: String? = null
    var avatar: String? = null
    var snippet: String? = null
    var folder: String? = null
    @SerializedName("conversation_type")
    var conversationType: String = TYPE_ONE_ON_ONE
    var modified: Date = Date()
    override var timestamp: Long = 0L

    @SerializedName("chat_markers")
    var chatMarkers = RealmList<ChatMarker>()

    @Ignore
    var messages = RealmList<Message>()

    @SerializedName("is_unread")
    var isUnread: Boolean = false

    @SerializedName("muted_until")
    var mutedUntil: Date? = null

    @SerializedName("is_admin")
    var isAdmin: Boolean = false
    @SerializedName("muted")
    var isMuted: Boolean = false

    var features: ConversationFeatures? = null

    val isArchived: Boolean
        get() = this.folder == FOLDER_ARCHIVE

    val isInInbox: Boolean
        get() = this.folder == FOLDER_INBOX

    val isOneOnOne: Boolean
        get() = this.conversationType == TYPE_ONE_ON_ONE

    val isGroup: Boolean
        get() = this.conversationType == TYPE_GROUP

    val isCampaign: Boolean
        get() = this.conversationType == TYPE_CAMPAIGN

    val isSurvey: Boolean
        get() = this.conversationType == TYPE_SURVEY

    /**
     * Returns the first marker whose isUnreadMarker is true, or null when none is, including when
     * the list is empty.
     */
    val unreadMarker: ChatMarker?
        get() = this.chatMarkers.firstOrNull { it.isUnreadMarker }

    override val date: Date get() = modified

    /**
     * Reassigns the same defaults as the property initializers, so modified is set again to the
     * time of construction.
     */
    init {
        modified = Date()
        conversationType = TYPE_ONE_ON_ONE
        chatMarkers = RealmList()
        messages = RealmList()
    }
}
