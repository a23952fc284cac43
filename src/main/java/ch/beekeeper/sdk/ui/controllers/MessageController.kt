/*
 * Keeps one conversation's messages in the local Realm database in step with the server, and
 * queues outgoing messages. Read properties wrap Realm queries in ListData or SingleItemData
 * objects. Their updaters fetch pages from the client, commit them through realmTransactionHandler
 * and turn the response headers into a ProcessedResult. Outgoing text is stored as a
 * PendingMessage numbered by a per-conversation sequence generator, and MessageSendingService is
 * started only while the app is in the foreground. A separate preload path holds the latest page
 * in memory until switchToPreloadedLastPage writes it.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.APIResponse
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CompositeTransaction
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.database.transactions.RemoveTransaction
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.DateUtil
import ch.beekeeper.sdk.core.utils.MessageSequenceGenerator
import ch.beekeeper.sdk.core.utils.ProcessedResult
import ch.beekeeper.sdk.core.utils.UUIDUtils
import ch.beekeeper.sdk.core.utils.extensions.getNewestCreationDate
import ch.beekeeper.sdk.core.utils.extensions.getOldestCreationDate
import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver
import ch.beekeeper.sdk.ui.dto.MessageRange
import ch.beekeeper.sdk.ui.dto.RawMessage
import ch.beekeeper.sdk.ui.services.MessageSendingService

import io.realm.Realm
import io.realm.Sort

import java.util.Calendar

import javax.inject.Inject

import org.apache.commons.lang3.BooleanUtils
import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.Promise

/**
 * initialMessageId is read by the first initial load only; after that it is null.
 */
class MessageController(
    context: Context,
    private val conversationId: Int,
    private var initialMessageId: Int?
) : BaseController(context) {

    companion object {
        /**
         * Page size passed to every message fetch.
         */
        private const val MESSAGE_LIMIT = 30

        /**
         * Writes received messages and, in the same composite transaction, deletes each
         * PendingMessage whose uuid matches a received message; messages without a uuid are
         * skipped by mapNotNull. It runs on the realm it is given, so callers invoke it inside a
         * commit.
         */
        fun appendOrReplaceMessages(conversationId: Int, messages: List<Message>, realm: Realm) {
            val pendingMessageDeleteTransactions = DeleteIfExistsTransaction(
                PendingMessage::class.java, "uuid", messages.mapNotNull { it.uuid }
            )

            // When the first received message is not stored locally, all stored messages of the
            // conversation are replaced by the received ones.
            val messageDataTransaction = if (messages.isNotEmpty() && Repository.getMessageById(realm, messages[0].id) == null) {
                CompositeTransaction(
                    RemoveTransaction(Repository.getMessages(realm, conversationId)),
                    CreateOrUpdateTransaction(messages)
                )
            } else {
                // Also taken for an empty list, so an empty response leaves stored messages in
                // place rather than clearing them.
                CreateOrUpdateTransaction(messages)
            }

            CompositeTransaction(
                pendingMessageDeleteTransactions,
                messageDataTransaction
            ).execute(realm)
        }

        /**
         * X-Has-More-Before maps to hasNext (older pages) and X-Has-More-After to hasPrev. A
         * missing header gives null; BooleanUtils.toBoolean turns "true", "yes" or "on" into true
         * and any other text into false.
         */
        fun APIResponse<*>.toProcessedResult(): ProcessedResult {
            return ProcessedResult(
                hasNext = getHeader("X-Has-More-Before")?.let { BooleanUtils.toBoolean(it) },
                hasPrev = getHeader("X-Has-More-After")?.let { BooleanUtils.toBoolean(it) }
            )
        }
    }

    /**
     * Must be injected before a send or retry succeeds, because startMessageSendingService reads
     * it and an unset lateinit property throws.
     */
    @Inject
    lateinit var appLifecycleObserver: AppLifecycleObserver

    /**
     * next draws a sequence number from a realm; sendMessage calls reset after every send attempt.
     */
    private val sequenceIdGenerator: MessageSequenceGenerator =
        MessageSequenceGenerator(conversationId)

    /**
     * preloadLastPage moves IDLE to LOADING, then to LOADED on success or back to IDLE on failure
     * so a later call can retry; switchToPreloadedLastPage sets APPLIED from any state.
     */
    enum class PreloadState {
        IDLE, LOADING, LOADED, APPLIED
    }

    var preloadState = PreloadState.IDLE
        private set
    /**
     * Set only when a preload completes while still LOADING.
     */
    private var preloadedMessages: List<Message>? = null

    val visibleMessages: ListData<Message>
        get() = RealmResultsData(Repository.getMessages(persistedRealm, conversationId, true))

    /**
     * Each access builds a new ListData with fresh updaters over the stored messages of this
     * conversation.
     */
    val messages: ListData<Message>
        get() = RealmResultsData<Message>(Repository.getMessages(persistedRealm, conversationId))
            .apply {
                initialUpdater = {
                    val messageId = initialMessageId.also { initialMessageId = null }
                    if (messageId == null) {
                        // Fetches the conversation with up to MESSAGE_LIMIT messages, then stores
                        // the conversation and its messages in one commit.
                        callWithResponse(
                            client.conversations.getById(conversationId, MESSAGE_LIMIT)
                        ).then(DonePipe { apiResponse ->
                            val conversation = apiResponse.body

                            // The conversation and its messages are stored separately.
                            val messages = conversation.messages

                            realmTransactionHandler.commit(Realm.Transaction { realm ->
                                CreateOrUpdateTransaction(conversation).execute(realm)
                                appendOrReplaceMessages(conversationId, messages, realm)
                            }).then(DoneFilter { _ -> apiResponse.toProcessedResult() })
                        })
                    } else {
                        // Fetches up to MESSAGE_LIMIT messages around messageId, so a linked
                        // message is loaded even when it is far from the newest ones.
                        callWithResponse(
                            client.messages.getMessagesAround(conversationId, MESSAGE_LIMIT, messageId)
                        ).then(DonePipe { apiResponse ->
                            val messages = apiResponse.body
                            realmTransactionHandler.commit(Realm.Transaction { realm ->
                                appendOrReplaceMessages(conversationId, messages, realm)
                            }).then(DoneFilter { _ -> apiResponse.toProcessedResult() })
                        })
                    }
                }

                // Loads older messages, created before the oldest stored creation date. It uses a
                // plain CreateOrUpdateTransaction, so nothing is replaced and pending messages are
                // not removed.
                nextUpdater = {
                    callWithResponse(
                        client.messages.getMessagesBefore(
                            conversationId,
                            MESSAGE_LIMIT,
                            DateUtil.formatDate(getOldestCreationDate())
                        )
                    ).then(DonePipe { apiResponse ->
                        realmTransactionHandler.commit(
                            CreateOrUpdateTransaction(apiResponse.body)
                        ).then(DoneFilter { _ -> apiResponse.toProcessedResult() })
                    })
                }

                // Loads newer messages, created after the newest stored creation date, and writes
                // them the same way as nextUpdater.
                prevUpdater = {
                    callWithResponse(
                        client.messages.getMessagesAfter(
                            conversationId,
                            MESSAGE_LIMIT,
                            DateUtil.formatDate(getNewestCreationDate())
                        )
                    ).then(DonePipe { apiResponse ->
                        realmTransactionHandler.commit(
                            CreateOrUpdateTransaction(apiResponse.body)
                        ).then(DoneFilter { _ -> apiResponse.toProcessedResult() })
                    })
                }
            }

    val pendingMessages: ListData<PendingMessage>
        get() = RealmResultsData<PendingMessage>(Repository.getPendingMessages(persistedRealm, conversationId, true))

    /**
     * Sorting by id descending makes the highest id the single item exposed.
     */
    val lastMessage: SingleItemData<Message>
        get() {
            val results = persistedRealm
                .where(Message::class.java)
                .equalTo("conversationId", conversationId)
                .sort("id", Sort.DESCENDING).findAll()

            return RealmResultsSingleItemData(results)
        }

    /**
     * Newest by creation time; for equal times the higher sequence wins.
     */
    val lastPendingMessage: SingleItemData<PendingMessage>
        get() {
            val results = persistedRealm
                .where(PendingMessage::class.java)
                .equalTo("conversationId", conversationId)
                .sort("created", Sort.DESCENDING, "sequence", Sort.DESCENDING)
                .findAll()

            return RealmResultsSingleItemData(results)
        }

    fun preloadLastPage() {
        // Any state other than IDLE, including a finished preload, makes this a no-op.
        if (preloadState != PreloadState.IDLE) return

        // The state is set before the call, so that repeated invocations return early.
        preloadState = PreloadState.LOADING
        call(client.messages.getMessages(conversationId, MESSAGE_LIMIT))
            .done { response ->
                if (preloadState == PreloadState.LOADING) {
                    preloadedMessages = response
                    preloadState = PreloadState.LOADED
                }
            }
            .fail {
                if (preloadState == PreloadState.LOADING) preloadState = PreloadState.IDLE
            }
    }

    /**
     * With nothing preloaded, an empty list is written, which leaves stored messages untouched.
     * Setting APPLIED first also makes a still running preload discard its response.
     */
    fun switchToPreloadedLastPage(): Promise<Unit, BeekeeperServiceException, Unit> {
        preloadState = PreloadState.APPLIED

        return realmTransactionHandler.commit { realm ->
            appendOrReplaceMessages(conversationId, preloadedMessages ?: emptyList(), realm)
        }
    }

    fun markMessagesInRangeAsRead(messageRange: MessageRange) {
        // we can trigger the REST call and directly forget about it
        call(
            client.messages.markMessageRangeAsRead(
                conversationId,
                messageRange.newestVisibleMessageId,
                messageRange.oldestVisibleMessageId
            )
        )

        // Local read marking runs regardless of the outcome of the REST call.
        realmTransactionHandler.commit { realm ->
            val newestMessage = Repository.getMessages(realm, conversationId, true).firstOrNull()
            val newestVisibleMessageId = messageRange.newestVisibleMessageId

            // If the newest visible message is the newest local message, the conversation
            // is marked as read.
            if (newestMessage != null && newestVisibleMessageId == newestMessage.id) {
                Repository.getConversationById(realm, conversationId)?.isUnread = false
            }
        }
    }

    /**
     * Stores the message as a PendingMessage and moves the conversation to the inbox in one
     * transaction. The sending service starts only after that commit succeeds, and the sequence
     * generator is reset whether it succeeds or fails.
     */
    fun sendMessage(rawMessage: RawMessage): Promise<Unit, BeekeeperServiceException, Unit> {
        val pendingMessage = createPendingMessage().apply {
            text = rawMessage.text
            localFilePath = rawMessage.file?.toString()
            messageType = rawMessage.messageType
            addons.addAll(rawMessage.addons)
        }

        // Analytics are tracked only when the conversation exists locally.
        Repository.getConversationById(persistedRealm, conversationId)?.let {
            analytics.trackChatMessageSent(pendingMessage, it)
        }

        return realmTransactionHandler.commit(
            CompositeTransaction(
                CreateOrUpdateTransaction(pendingMessage),
                createMoveConversationToInboxTransaction()
            )
        ).done { startMessageSendingService() }
            .always { _, _, _ -> sequenceIdGenerator.reset() }
    }

    /**
     * Returns a transaction that sets the conversation's folder to inbox and invalidates its
     * timestamp; it does nothing if the conversation is not stored.
     */
    private fun createMoveConversationToInboxTransaction(): Realm.Transaction {
        return Realm.Transaction { realm ->
            Repository.getConversationById(realm, conversationId)?.apply {
                this.folder = "inbox"
                this.invalidateTimestamp()
            }
        }
    }

    /**
     * The sequence comes from persistedRealm, and created is the current device time;
     * lastPendingMessage orders by both.
     */
    private fun createPendingMessage(): PendingMessage {
        val uuid = UUIDUtils.createUUID()
        val sequence = sequenceIdGenerator.next(persistedRealm)
        val created = Calendar.getInstance().time

        return PendingMessage(uuid, conversationId, sequence, created)
    }

    /**
     * Sets the message back to pending with a fresh sequence number. An unknown uuid changes
     * nothing, yet the service is still started once the commit completes.
     */
    fun retrySending(pendingMessageUuid: String) {
        realmTransactionHandler.commit { realm ->
            Repository.getPendingMessageByUUID(realm, pendingMessageUuid)?.let {
                it.status = PendingMessage.STATUS_PENDING
                it.sequence = sequenceIdGenerator.next(realm)
            }
        }.done { startMessageSendingService() }
    }

    private fun startMessageSendingService() {
        // In the background the service is not started, and pending messages stay queued in the
        // database.
        if (appLifecycleObserver.isAppInForeground) {
            MessageSendingService.start(context)
        }
    }

    /**
     * Removes the pending message with this uuid; an unknown uuid is ignored.
     */
    fun delete(pendingMessageUuid: String) {
        realmTransactionHandler.commit(
            DeleteIfExistsTransaction(PendingMessage::class.java, "uuid", pendingMessageUuid)
        )
    }
}
