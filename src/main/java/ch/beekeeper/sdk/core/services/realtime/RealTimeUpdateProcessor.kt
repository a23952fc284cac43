/*
 * Applies real-time JSON events to a persistent Realm and an in-memory Realm. process parses the
 * event and reads its "action" and "type". getAction picks a handler whose perform turns the
 * "data" object into the mapped RealmObject class and then writes or deletes it. Items from
 * "create" events are published with their channel on newItems. A new message is stored
 * persistently only when it has no previous message id or that previous message is already stored;
 * otherwise it waits in the in-memory realm until the message before it arrives.
 */
package ch.beekeeper.sdk.core.services.realtime

import ch.beekeeper.sdk.core.database.RealmUtils
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CompositeTransaction
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.database.transactions.MergeTransaction
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.ConversationMember
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.MessageReceipt
import ch.beekeeper.sdk.core.model.Notification
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.Status
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.extensions.detachFromRealm
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransaction
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import io.realm.Realm
import io.realm.RealmObject
import io.realm.Sort
import java.lang.reflect.Type
import org.json.JSONException
import org.json.JSONObject

/**
 * Besides newItemsSubject the class keeps no state; both realms are passed in on every call.
 */
@Suppress("UNCHECKED_CAST")
internal class RealTimeUpdateProcessor {

    companion object {

        private const val PROPERTY_ACTION = "action"
        private const val PROPERTY_TYPE = "type"
        private const val PROPERTY_DATA = "data"
        private const val PROPERTY_META_DATA = "meta_data"
        private const val PROPERTY_ID = "id"
        private const val PROPERTY_CONVERSATION_ID = "conversation_id"
        private const val META_PROPERTY_PREVIOUS_MESSAGE_ID = "previous_message_id"

        private const val ACTION_CREATE = "create"
        private const val ACTION_UPDATE = "update"
        private const val ACTION_DELETE = "delete"
        private const val ACTION_DELETE_2 = "delete_v2"

        private const val TYPE_MESSAGE = "message"
        private const val TYPE_CONVERSATION_MEMBER = "conversation_member"

        /**
         * Maps an event's "type" value to its model class; any type not listed gives no class, so
         * getModelData and DeleteAction then do nothing.
         */
        private val stringToModelMapping = mapOf<String, Class<out RealmObject>>(
                "message" to Message::class.java,
                "notification" to Notification::class.java,
                "conversation" to Conversation::class.java,
                "status" to Status::class.java,
                "comment" to Comment::class.java,
                "post" to Post::class.java,
                "stream" to Stream::class.java,
                "file" to Medium::class.java,
                "message_receipt" to MessageReceipt::class.java,
                "conversation_member" to ConversationMember::class.java
        )

        /**
         * Returns null when the type is unknown, when Gson yields null, when the object is a
         * scheduled post or when parsing throws.
         */
        private fun getModelData(message: JSONObject): RealmObject? {
            return getModelClass(message)
                    ?.let {
                        val data = message.optString(PROPERTY_DATA)
                        try {
                            // A Class is a java.lang.reflect.Type, so the cast selects the Type
                            // overload of fromJson.
                            val realmObject = GsonUtil.gson.fromJson<RealmObject>(data, it as Type)
                            if (realmObject != null && !shouldSkip(realmObject)) {
                                realmObject
                            } else {
                                null
                            }
                        } catch (throwable: Throwable) {
                            // The error is logged and swallowed, so a malformed event is treated
                            // as carrying no model.
                            Logging.exception(javaClass.name, throwable)
                            null
                        }
                    }
        }

        /**
         * A post with a non-null scheduledAt is dropped, so it is neither persisted nor published.
         */
        private fun shouldSkip(obj: RealmObject): Boolean {
            return obj is Post && obj.scheduledAt != null
        }

        private fun getModelClass(message: JSONObject): Class<out RealmObject>? =
                stringToModelMapping[message.optString(PROPERTY_TYPE)]

        private fun getMetaData(message: JSONObject) = message.optJSONObject(PROPERTY_META_DATA)

    }

    /**
     * A PublishSubject does not replay, so subscribers see only events emitted after they
     * subscribe.
     */
    private val newItemsSubject = PublishSubject.create<Pair<Channel, Any>>()

    val newItems: Observable<Pair<Channel, Any>>
        get() = newItemsSubject

    /**
     * Only parsing the raw string can throw. A missing "type" or "action" reads as an empty string
     * via optString and leads to NoAction.
     */
    @Throws(JSONException::class)
    fun process(jsonString: String, channelHandle: Channel, realm : Realm, inMemoryRealm : Realm) {
        val jsonObject = JSONObject(jsonString)

        val type = jsonObject.optString(PROPERTY_TYPE)
        val actionName = jsonObject.optString(PROPERTY_ACTION)

        val action = getAction(actionName, type)

        logDebug("performing $actionName for $type")
        val result = action.perform(jsonObject, realm, inMemoryRealm)
        // Only "create" publishes. An "update" of a message returns its object too but is not
        // emitted.
        if (actionName == ACTION_CREATE && result != null) {
            newItemsSubject.onNext(channelHandle to result)
        }
    }

    /**
     * New handler per event, for example ("update", "message") gives CreateMessageAction,
     * ("delete_v2", "conversation_member") gives DeleteConversationMemberAction, ("delete",
     * "post") gives DeleteAction, and an unknown action gives NoAction.
     */
    private fun getAction(action: String, type: String): Action = when (action) {
        ACTION_CREATE, ACTION_UPDATE -> {
            when (type) {
                TYPE_MESSAGE -> CreateMessageAction()
                else -> CreateOrUpdateAction()
            }
        }
        ACTION_DELETE, ACTION_DELETE_2 -> {
            when (type) {
                TYPE_CONVERSATION_MEMBER -> DeleteConversationMemberAction()
                else -> DeleteAction()
            }
        }
        else -> NoAction()
    }

    /**
     * perform returns the object to publish, or null when there is none.
     */
    private abstract class Action {
        abstract fun perform(message: JSONObject, realm: Realm, inMemoryRealm: Realm): Any?

    }

    private class NoAction : Action() {
        override fun perform(message: JSONObject, realm: Realm, inMemoryRealm: Realm): Unit? {
            return null
        }
    }

    private open class CreateOrUpdateAction : Action() {

        /**
         * The model object is returned even when persisting threw, so a "create" event is still
         * published after a failed write.
         */
        override fun perform(message: JSONObject, realm: Realm, inMemoryRealm: Realm): Any? {
            return getModelData(message)
                    ?.let { modelObject ->
                        val metaData = getMetaData(message)
                        try {
                            // Lists the field names actually present in the raw data object for
                            // the merge. getJSONObject throws if data is not an object, and the
                            // catch below handles that.
                            val keys = message.getJSONObject(PROPERTY_DATA).keys().asSequence().toList()
                            persistObject(modelObject, metaData, keys, realm, inMemoryRealm)
                        } catch (throwable: Throwable) {
                            Logging.exception(javaClass.name, throwable)
                        }
                        modelObject
                    }
        }


        /**
         * Default persistence merges the object into the persistent realm with the given field
         * names. metaData and inMemoryRealm are not used here.
         */
        internal open fun persistObject(modelObject: RealmObject, metaData: JSONObject?, fieldNames: List<String>, realm : Realm, inMemoryRealm: Realm) {
            realm.executeSafeTransaction(MergeTransaction(modelObject, fieldNames))
        }

    }

    private class CreateMessageAction : CreateOrUpdateAction() {

        override fun persistObject(modelObject: RealmObject, metaData: JSONObject?, fieldNames: List<String>, realm : Realm, inMemoryRealm: Realm) {
            // Types map to model classes, so a "message" event always deserializes to a Message;
            // anything else is not persisted.
            val message = (modelObject as? Message) ?: return

            // Built here and run in both branches below, so the pending copy with this uuid is
            // removed from the persistent realm either way.
            val deletePendingMessageTransaction = DeleteIfExistsTransaction(PendingMessage::class.java, "uuid", message.uuid ?: "")

            // Storing the id on the message lets findConnectingMessages match it later when it
            // sits in the in-memory realm.
            message.previousMessageId = getPreviousMessageId(metaData)

            val persistMessageTransaction = getPersistMessagesTransaction(listOf(message))
            // Queried now, before any transaction runs, so it sees the in-memory realm as it is
            // before this message is written.
            val connectingMessages = findConnectingMessages(inMemoryRealm, message.conversationId, message.id)
            val persistConnectingMessagesTransaction = getPersistMessagesTransaction(connectingMessages)
            val removeConnectedConnectingFromMemory = Realm.Transaction {
                it.where(Message::class.java)
                        .`in`("id", connectingMessages.map { it.id }.toTypedArray())
                        .findAll().deleteAllFromRealm()
            }
            val connectsToPreviousMessages = connectsToPreviousMessages(metaData, realm)

            // Example: message 10 with previous id 7 arrives while 7 is not stored, so 10 is
            // parked in memory. When 7 arrives with its previous message stored, 7 and the parked
            // 10 are written together.
            if (connectsToPreviousMessages) {
                val transaction = CompositeTransaction(
                        deletePendingMessageTransaction,
                        persistMessageTransaction,
                        persistConnectingMessagesTransaction
                )
                realm.executeSafeTransaction(transaction)
                if (connectingMessages.isNotEmpty()) {
                    // Parked messages are removed from memory only after the persistent write has
                    // run, and only when some were found.
                    inMemoryRealm.executeSafeTransaction(removeConnectedConnectingFromMemory)
                }
            } else {
                realm.executeSafeTransaction(deletePendingMessageTransaction)
                inMemoryRealm.executeSafeTransaction(persistMessageTransaction)
            }
        }

        /**
         * Upserts each message unless a stored copy has a higher receiptState order. A stored
         * order of 2 beats an incoming 1, while equal orders are overwritten.
         */
        private fun getPersistMessagesTransaction(messages: List<Message>): Realm.Transaction {
            return Realm.Transaction {
                for (message in messages) {
                    val existingMessage = Repository.getMessageById(it, message.id)
                    if(existingMessage != null
                            && existingMessage.receiptState.order > message.receiptState.order) {
                        continue
                    }
                    CreateOrUpdateTransaction(message).execute(it)
                }
            }
        }

        /**
         * Walks messages in ascending id order and accepts one when its previousMessageId equals
         * the last accepted id. For id 7 with 10 (prev 7), 12 (prev 10) and 15 (prev 13) in
         * memory, it returns 10 and 12. Detached copies remain usable after their in-memory rows
         * are deleted.
         */
        private fun findConnectingMessages(inMemoryRealm: Realm, conversationId: Int, messageId: Int): List<Message> {
            val result = arrayListOf<Message>()
            var lastId = messageId
            val messages = inMemoryRealm.where(Message::class.java)
                    .equalTo("conversationId", conversationId)
                    .sort("id", Sort.ASCENDING)
                    .greaterThanOrEqualTo("previousMessageId", messageId) // pre filtering, the exact chain is checked below
                    .findAll()
            for (message in messages) {
                if (message.previousMessageId == lastId) {
                    result.add(message.detachFromRealm())
                    lastId = message.id
                }
            }
            return result
        }

        /**
         * Returns false only when a previous id is given and that message is missing from the
         * persistent realm.
         */
        private fun connectsToPreviousMessages(metaData: JSONObject?, realm : Realm): Boolean {
            val previousMessageId = getPreviousMessageId(metaData)

            previousMessageId?.let {
                val previousMessage = Repository.getMessageById(realm, it)
                if (previousMessage == null) {
                    return false
                }
            }
            return true
        }

        private fun getPreviousMessageId(metaData: JSONObject?) : Int? {
            // optInt yields 0 for a missing id, and takeIf turns that into null, meaning no
            // previous message.
            return metaData?.optInt(META_PROPERTY_PREVIOUS_MESSAGE_ID)
                    ?.takeIf { it != 0 }
        }
    }

    private class DeleteAction : Action() {
        /**
         * Returns Unit, so deletes never publish anything.
         */
        override fun perform(message: JSONObject, realm: Realm, inMemoryRealm: Realm) {

            // A String id (e.g. of a message receipt) is matched as it is; any other id is read
            // with optLong, which yields 0 when it is absent.
            val entityId = message.opt(PROPERTY_ID)
            // The primary key field name is taken from the realm schema by the class's simple
            // name. A class without a primary key deletes nothing.
            getModelClass(message)?.let { modelClass ->
                realm.schema.get(modelClass.simpleName)!!.primaryKey?.let { primaryKey ->
                    val transaction = if (entityId is String) DeleteIfExistsTransaction(modelClass, primaryKey, entityId)
                        else DeleteIfExistsTransaction(modelClass, primaryKey, message.optLong(PROPERTY_ID))
                    realm.executeSafeTransaction(transaction)
                }
            }
        }
    }

    private class DeleteConversationMemberAction : Action() {
        override fun perform(message: JSONObject, realm: Realm, inMemoryRealm : Realm) {

            // The id is the member's user id; with the conversation id of the data it makes the
            // member's local key, so only that conversation's member is deleted.
            message.optString(PROPERTY_ID)?.let {
                // Read from the nested data object, not from the top-level event.
                val conversationId = message.optJSONObject(PROPERTY_DATA)?.optInt(PROPERTY_CONVERSATION_ID)
                val transaction = DeleteIfExistsTransaction(ConversationMember::class.java,
                        "localId", "${conversationId}_$it")
                // Only the persistent realm is changed; the in-memory realm is left as it is.
                realm.executeSafeTransaction(transaction)
            }
        }
    }


}
