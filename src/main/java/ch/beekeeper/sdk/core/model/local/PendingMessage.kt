/*
 * Realm-persisted record of an outgoing message that has not been fully sent yet. It is keyed by
 * uuid and holds the conversation, an ordering sequence, an optional local file and the medium or
 * attachment returned by an upload. An integer status tracks its progress, and the derived
 * properties read that status and the message type so callers need not compare raw values. The
 * companion's field names match the property names, so Realm queries can refer to them.
 */
package ch.beekeeper.sdk.core.model.local

import android.net.Uri

import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.addons.AddonWrapper

import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey

import java.util.Date

open class PendingMessage : RealmObject {

    @PrimaryKey
    open var uuid: String = ""

    /**
     * Indexed to speed up Realm queries that filter on sequence.
     */
    @Index
    open var sequence: Int = 0

    open var conversationId: Int = 0

    /**
     * Stored as a string because localFile parses it into a Uri on each read. It stays null when
     * no file is attached.
     */
    open var localFilePath: String? = null

    open var uploadedMedium: Medium? = null

    open var uploadedFileAttachment: FileAttachment? = null

    open var created: Date = Date()

    open var text: String? = null

    open var status: Int = STATUS_PENDING

    open var messageType: String = "regular"

    open var addons: RealmList<AddonWrapper> = RealmList()

    /**
     * Realm needs a no-argument constructor to instantiate objects read from the database.
     */
    constructor() {
        uuid = ""
        created = Date()
        messageType = "regular"
        addons = RealmList()
    }

    /**
     * Status, messageType and addons are not set here, so they keep their initializer values:
     * STATUS_PENDING, "regular" and an empty list.
     */
    constructor(uuid: String,
                conversationId: Int,
                sequence: Int,
                created: Date) {
        this.uuid = uuid
        this.conversationId = conversationId
        this.sequence = sequence
        this.created = created
    }

    val localFile: Uri?
        get() = localFilePath?.let { Uri.parse(it) }

    val isEvent: Boolean
        get() = messageType == "event"

    val isUploadingFile: Boolean
        get() = status == STATUS_UPLOADING_FILE

    val isUserInteractionRequired: Boolean
        get() = status == STATUS_USER_INTERACTION_REQUIRED

    companion object {

        const val FIELD_CONVERSATION_ID = "conversationId"
        const val FIELD_MESSAGE_TYPE = "messageType"
        const val FIELD_STATUS = "status"
        const val FIELD_CREATED = "created"
        const val FIELD_UUID = "uuid"
        const val FIELD_SEQUENCE = "sequence"

        /**
         * No derived property checks STATUS_FAILED, STATUS_PENDING or STATUS_UPLOADING_MESSAGE, so
         * callers compare status against these directly.
         */
        const val STATUS_FAILED = -1
        const val STATUS_USER_INTERACTION_REQUIRED = -2
        const val STATUS_PENDING = 0
        const val STATUS_UPLOADING_FILE = 1
        const val STATUS_UPLOADING_MESSAGE = 2
    }
}
