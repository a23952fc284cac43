/*
 * Keeps a local Realm copy of conversations and their members in step with the server client. Read
 * methods return live Realm-backed list or item holders at once and attach updater lambdas; each
 * lambda fetches through call(...), commits the result via realmTransactionHandler, and for lists
 * reports in ProcessedResult whether a full page came back. Write methods call the server first
 * and change the local rows only after it succeeds, except mute, which writes locally before
 * calling the server. Queries for displayed data use persistedRealm, while transaction bodies use
 * the realm handed to them.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.client.v2.dto.CreateConversation
import ch.beekeeper.sdk.core.client.v2.dto.GroupConversationImageUpdate
import ch.beekeeper.sdk.core.client.v2.dto.MutingOption
import ch.beekeeper.sdk.core.client.v2.dto.RenamedConversation
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.RealmUtils
import ch.beekeeper.sdk.core.database.transactions.CompositeTransaction
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.ConversationMember
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.DateUtil
import ch.beekeeper.sdk.core.utils.ProcessedResult
import ch.beekeeper.sdk.core.utils.extensions.findAllSyncOrAsync
import ch.beekeeper.sdk.core.utils.extensions.getOldestCreationDate
import ch.beekeeper.sdk.core.utils.promises.PromiseUtils
import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort
import me.sargunvohra.lib.ktunits.hours
import org.jdeferred.DoneFilter
import org.jdeferred.DonePipe
import org.jdeferred.Promise
import java.util.Date

class ConversationController(context: Context) : BaseController(context) {

    /**
     * Page sizes for paging: a page counts as possibly followed by more when its size reaches the
     * limit, so 40 returned conversations gives ProcessedResult(true) and 39 gives false.
     */
    companion object {
        private const val MESSAGES_LIMIT = 30
        private const val GROUP_MEMBERS_LIMIT = 30
        private const val CONVERSATIONS_LIMIT = 40
    }

    val conversationsInInbox: ListData<Conversation>
        get() = getConversations("inbox", true)

    val conversationsInArchive: ListData<Conversation>
        get() = getConversations("archive", true)

    val conversationsInInboxWithoutSurveys: ListData<Conversation>
        get() = getConversations("inbox", false)

    /**
     * The query lambda is built once and used twice: on persistedRealm for the results the caller
     * observes, and inside ReplaceTransaction with the transaction's realm, so the first-page
     * replace is scoped to the same folder and survey filter as the list.
     */
    private fun getConversations(folder: String, includeSurveys: Boolean): ListData<Conversation> {
        val query: (Realm) -> RealmResults<Conversation> = { realm ->
            realm.where(Conversation::class.java)
                    .equalTo("folder", folder)
                    .apply {
                        // Surveys are only filtered out when includeSurveys is false; otherwise
                        // every conversation type in the folder matches.
                        if (!includeSurveys) {
                            notEqualTo("conversationType", "survey")
                        }
                    }
                    .sort("modified", Sort.DESCENDING)
                    .findAllSyncOrAsync()
        }
        val listData = RealmResultsData(query(persistedRealm))
        // The first page goes through ReplaceTransaction with the list's query, unlike later
        // pages, which only create or update rows.
        listData.initialUpdater = {
            call(client.conversations.getAll(folder, CONVERSATIONS_LIMIT))
                    .then(DonePipe { conversations: List<Conversation> ->
                        realmTransactionHandler.commit(ReplaceTransaction(conversations, query))
                                .then(DoneFilter { ProcessedResult(conversations.size >= CONVERSATIONS_LIMIT) })
                    })
        }
        // The cursor comes from the already loaded list via getOldestCreationDate, formatted by
        // DateUtil and sent as beforeDate, so each call asks for the page older than what is
        // loaded.
        listData.nextUpdater = {
            val oldestModifiedDate = listData.getOldestCreationDate()
            val beforeDate = DateUtil.formatDate(oldestModifiedDate)

            call(client.conversations.getAll(folder, CONVERSATIONS_LIMIT, beforeDate))
                    .then(DonePipe { conversations: List<Conversation> ->
                        realmTransactionHandler.commit(CreateOrUpdateTransaction(conversations))
                                .then(DoneFilter { ProcessedResult(conversations.size >= CONVERSATIONS_LIMIT) })
                    })
        }

        return listData
    }

    /**
     * The returned holder reflects the local row with this id at once, even if none exists yet;
     * only the updater contacts the server.
     */
    fun getConversation(conversationId: Int, withMessages: Boolean = false): SingleItemData<Conversation> {
        val conversation = RealmResultsSingleItemData(persistedRealm.where(Conversation::class.java)
                .equalTo("id", conversationId)
                .findAll())

        // The message limit is 30 when withMessages is true and 0 otherwise, and the fetched
        // conversation is committed together with its messages through
        // persistConversationWithMessages.
        conversation.updater = {
            val limit = if (withMessages) MESSAGES_LIMIT else 0

            call(client.conversations.getById(conversationId, limit))
                    .then(DonePipe { realmTransactionHandler.commit(persistConversationWithMessages(it)) })
        }

        return conversation
    }

    /**
     * A cached conversation resolves immediately with its id and makes no request, so withMessages
     * only matters on the network path; otherwise the conversation is fetched by username,
     * persisted, and the promise resolves with its id after the commit finishes.
     */
    fun getConversationIdForUsername(username: String, withMessages: Boolean = false): Promise<Int, BeekeeperServiceException, Unit> {
        val dbConversation = Repository.getConversationByUsername(persistedRealm, username)
        if (dbConversation != null) {
            return PromiseUtils.resolve(dbConversation.id)
        }

        val limit = if (withMessages) MESSAGES_LIMIT else 0
        return call(client.conversations.getByUsername(username, limit))
                .then(DonePipe { conversation: Conversation ->
                    realmTransactionHandler.commit(persistConversationWithMessages(conversation))
                            .then(DoneFilter { conversation.id })
                })
    }

    /**
     * Both steps run in one commit: the conversation's messages are merged by MessageController
     * first, then the conversation itself is created or updated.
     */
    internal fun persistConversationWithMessages(conversation: Conversation): Realm.Transaction {
        return CompositeTransaction(
                Realm.Transaction { realm -> MessageController.appendOrReplaceMessages(conversation.id, conversation.messages, realm) },
                CreateOrUpdateTransaction(conversation)
        )
    }

    /**
     * Members are paged by offset rather than by date: the first page asks for offset 0, and later
     * pages use the number of rows already loaded.
     */
    fun getConversationMembers(conversationId: Int): ListData<ConversationMember> {
        val dbConversationMembers = Repository.getConversationMembers(persistedRealm, conversationId)
        val conversationMembers = RealmResultsData(dbConversationMembers)

        conversationMembers.initialUpdater = {
            call(client.conversations.getConversationMembers(conversationId, 0, GROUP_MEMBERS_LIMIT))
                    .then(DonePipe { members: List<ConversationMember> ->
                        val query = { realm: Realm -> Repository.getConversationMembers(realm, conversationId) }

                        // The conversation id is stamped on each member before saving so that
                        // Repository.getConversationMembers, used both for the list and for the
                        // replace query, finds them.
                        val transformedMembers = transformConversationMembers(members, conversationId)

                        realmTransactionHandler.commit(ReplaceTransaction(transformedMembers, query))
                                .then(DoneFilter { ProcessedResult(members.size >= GROUP_MEMBERS_LIMIT) })
                    })
        }

        // Example: with 30 members loaded, the next request asks for offset 30 and limit 30; a
        // reply of 12 members yields ProcessedResult(false).
        conversationMembers.nextUpdater = {
            call(client.conversations.getConversationMembers(conversationId, conversationMembers.count, GROUP_MEMBERS_LIMIT))
                    .then(DonePipe { members: List<ConversationMember> ->
                        val transformedMembers = transformConversationMembers(members, conversationId)

                        realmTransactionHandler.commit(CreateOrUpdateTransaction(transformedMembers))
                                .then(DoneFilter { ProcessedResult(members.size >= GROUP_MEMBERS_LIMIT) })
                    })
        }

        return conversationMembers
    }

    /**
     * Sets the given conversation ID on every member and returns the same list.
     */
    internal fun transformConversationMembers(
            conversationMembers: List<ConversationMember>,
            conversationId: Int,
    ): List<ConversationMember> {
        // The objects are changed in place, so the caller's list and the returned list are the
        // same instance.
        conversationMembers.forEach { it.conversationId = conversationId }
        return conversationMembers
    }

    /**
     * Only marks the cached conversation's timestamp as invalid; if the conversation is not
     * stored, the transaction does nothing.
     */
    fun invalidateConversationInCache(conversationId: Int) {
        realmTransactionHandler.commit { realm ->
            Repository.getConversationById(realm, conversationId)?.invalidateTimestamp()
        }
    }

    /**
     * The server's returned conversation is stored and then passed on as the promise result; a
     * null groupImage is handed to CreateConversation unchanged.
     */
    fun createGroupConversation(groupName: String, groupImage: Int?, usernames: Array<String>): Promise<Conversation, BeekeeperServiceException, Unit> {
        val conversation = CreateConversation(groupName, usernames, groupImage)

        return call(client.conversations.create(conversation))
                .then(DonePipe { result: Conversation ->
                    realmTransactionHandler.commit(CreateOrUpdateTransaction(result))
                            .then(DoneFilter { result })
                })
    }

    fun leave(conversationId: Int): Promise<Unit, BeekeeperServiceException, Unit> {
        return call(client.conversations.leave(conversationId))
                .then(DonePipe {
                    // The local row is removed only after the server accepted the leave; if the
                    // request fails, the cached conversation stays.
                    realmTransactionHandler.commit(DeleteIfExistsTransaction(Conversation::class.java, "id", conversationId))
                })
    }

    fun addConversationMember(conversationId: Int, userId: String): Promise<Unit, BeekeeperServiceException, Unit> {
        return call(client.conversations.addConversationMember(conversationId, userId))
                .then(DonePipe {
                    // No member row is inserted locally; instead every cached member of the
                    // conversation gets its timestamp invalidated.
                    realmTransactionHandler.commit(Realm.Transaction { realm ->
                        realm.where(ConversationMember::class.java)
                                .equalTo("conversationId", conversationId)
                                .findAll()
                                .forEach { it.invalidateTimestamp() }
                    })
                })
    }

    fun setConversationMemberRole(conversationId: Int, userId: String, role: String): Promise<Unit, BeekeeperServiceException, Unit> {
        // The request body is a ConversationMember with only its role set, sent to the makeAdmin
        // endpoint whatever role is given.
        val admin = ConversationMember().apply { this.role = role }

        return call(client.conversations.makeAdmin(conversationId, userId, admin))
                .then(DonePipe {
                    // Matches members by conversation and by the linked user's id, then copies the
                    // same role locally.
                    realmTransactionHandler.commit { realm ->
                        realm.where(ConversationMember::class.java)
                                .equalTo("conversationId", conversationId)
                                .equalTo(RealmUtils.linkedFields("user", "id"), userId)
                                .findAll()
                                .forEach { it.role = role }
                    }
                })
    }

    fun removeFromGroup(conversationId: Int, userId: String): Promise<Unit, BeekeeperServiceException, Unit> {
        return call(client.conversations.removeFromGroup(conversationId, userId))
                .then(DonePipe {
                    // Deletes the matching local member rows of that user in this conversation
                    // once the server call succeeded.
                    realmTransactionHandler.commit { realm ->
                        realm.where(ConversationMember::class.java)
                                .equalTo("conversationId", conversationId)
                                .equalTo(RealmUtils.linkedFields("user", "id"), userId)
                                .findAll()
                                .deleteAllFromRealm()
                    }
                })
    }

    /**
     * hours equal to 0 means unmute; any other value mutes for that many hours from now.
     */
    fun mute(conversationId: Int, hours: Long): Promise<Unit, BeekeeperServiceException, Unit> {
        return realmTransactionHandler
                .commit {
                    // If the conversation is not cached, the local step is skipped but the server
                    // call below still runs.
                    val conversation = Repository.getConversationById(it, conversationId) ?: return@commit
                    if (hours == 0L) {
                        conversation.isMuted = false
                        conversation.mutedUntil = null
                    } else {
                        val mutedUntil = Date()
                        // Example: for hours = 2, mutedUntil becomes the current time plus
                        // 7,200,000 milliseconds.
                        mutedUntil.time = mutedUntil.time + hours.hours.toMilliseconds
                        conversation.isMuted = true
                        conversation.mutedUntil = mutedUntil
                    }
                }
                .then(DonePipe {
                    // The request starts only after the local commit finished, and the
                    // conversation the server returns is stored afterwards, overwriting the local
                    // mute fields.
                    val apiCall = if (hours == 0L) client.conversations.unmute(conversationId) else client.conversations.mute(conversationId, MutingOption(hours))
                    call(apiCall).then(DonePipe { realmTransactionHandler.commit(CreateOrUpdateTransaction(it)) })
                })
    }

    fun rename(conversationId: Int, newName: String): Promise<Unit, BeekeeperServiceException, Unit> {
        val renaming = RenamedConversation(conversationId, newName)

        // The updated conversation returned by the server is stored, so the local name comes from
        // the response rather than from newName.
        return call(client.conversations.rename(conversationId, renaming))
                .then(DonePipe { realmTransactionHandler.commit(CreateOrUpdateTransaction(it)) })
    }

    fun changeGroupImage(conversationId: Int, imageId: Int): Promise<Unit, BeekeeperServiceException, Unit> {
        val groupImage = GroupConversationImageUpdate(conversationId, imageId)

        // As with rename, the stored image comes from the server's returned conversation.
        return call(client.conversations.updateGroupImage(conversationId, groupImage))
                .then(DonePipe { realmTransactionHandler.commit(CreateOrUpdateTransaction(it)) })
    }

    fun archive(conversationId: Int, archive: Boolean): Promise<Unit, BeekeeperServiceException, Unit> {
        val request = if (archive) client.conversations.archive(conversationId) else client.conversations.unarchive(conversationId)

        return call(request)
                .then(DonePipe { conversation ->
                    if (archive) {
                        // Analytics is tracked with the returned conversation before it is
                        // committed locally.
                        analytics.trackConversationArchived(conversation)
                    } else {
                        analytics.trackConversationUnarchived(conversation)
                    }
                    realmTransactionHandler.commit(CreateOrUpdateTransaction(conversation))
                })
    }

    fun archiveAll(conversationIds: Collection<Int>, archive: Boolean): Promise<Unit, BeekeeperServiceException, Unit> {
        // An empty collection resolves at once without any request or analytics.
        if (conversationIds.isEmpty()) return PromiseUtils.resolve(Unit)

        // Ids are sent as one comma-separated string, for example [3, 7] becomes "3,7".
        val ids = conversationIds.joinToString(",")
        val folder = if (archive) "archive" else "inbox"
        val request = if (archive) client.conversations.archiveAll(ids) else client.conversations.unarchiveAll(ids)

        return call(request)
                .then(DonePipe {
                    if (archive) {
                        analytics.trackConversationsArchived(conversationIds.size)
                    } else {
                        analytics.trackConversationsUnarchived(conversationIds.size)
                    }
                    // Only the folder field of cached rows is changed; ids with no local
                    // conversation are skipped.
                    realmTransactionHandler.commit { realm ->
                        conversationIds.forEach { conversationId ->
                            Repository.getConversationById(realm, conversationId)?.folder = folder
                        }
                    }
                })
    }

    fun markAllAsReadOrUnread(conversationIds: Collection<Int>, unread: Boolean): Promise<Unit, BeekeeperServiceException, Unit> {
        if (conversationIds.isEmpty()) return PromiseUtils.resolve(Unit)

        val ids = conversationIds.joinToString(",")
        val request = if (unread) client.conversations.markAllAsUnread(ids) else client.conversations.markAllAsRead(ids)

        return call(request)
                .then(DonePipe {
                    // Analytics is tracked only for marking as read, not for marking as unread.
                    if (!unread) {
                        analytics.trackConversationsMarkedAsRead(conversationIds.size)
                    }
                    // Sets isUnread on each cached conversation; ids not in the database are
                    // skipped.
                    realmTransactionHandler.commit(Realm.Transaction { realm ->
                        conversationIds.forEach { conversationId ->
                            Repository.getConversationById(realm, conversationId)?.isUnread = unread
                        }
                    })
                })
    }

    /**
     * Deletes every pending message whose UUID matches a stored message, so messages that
     * were already sent are no longer treated as unsent.
     */
    fun fixSentMessages() {
        // Runs in a single commit: loads every stored message, skips those without a UUID, and
        // runs one delete transaction per UUID with the same realm, so the work grows with the
        // number of stored messages.
        realmTransactionHandler.commit { realm ->
            realm.where(Message::class.java)
                    .findAll()
                    .mapNotNull { it.uuid }
                    .forEach { DeleteIfExistsTransaction(PendingMessage::class.java, "uuid", it).execute(realm) }
        }
    }
}
