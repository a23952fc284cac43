/*
 * Exposes one message and its read and unread receipts as live, asynchronously queried data from
 * the persisted realm, and refreshes those receipts from the server. updateReceipts fetches the
 * message info for the conversation and message pair. It then commits a ReplaceTransaction built
 * from the fetched receipts and a query for every stored receipt of this message, and the receipt
 * lists pick up the change through Realm.
 */
package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.RealmResultsData
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.ReplaceTransaction
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.MessageInfo
import ch.beekeeper.sdk.core.model.MessageReceipt

import io.realm.Realm

import kotlin.Unit

import org.jdeferred.DonePipe
import org.jdeferred.Promise

class MessageInfoController(context: Context, private val conversationId: Int, private val messageId: Int) : BaseController(context) {

    fun getMessageReceiptsRead(): ListData<MessageReceipt> = RealmResultsData(Repository.getMessageReceiptsReadAsync(persistedRealm, messageId))

    fun getMessageReceiptsUnread(): ListData<MessageReceipt> = RealmResultsData(Repository.getMessageReceiptsUnreadAsync(persistedRealm, messageId))

    /**
     * Being a getter, each access starts a new async query on the id and wraps it as single-item
     * data, so callers should keep the returned instance.
     */
    val message: SingleItemData<Message> get() = RealmResultsSingleItemData(persistedRealm.where(Message::class.java).equalTo("id", messageId).findAllAsync())

    /**
     * The returned promise settles only after the commit's promise does; if the service call
     * fails, the commit is skipped and the failure passes through.
     */
    fun updateReceipts(): Promise<Unit, BeekeeperServiceException, Unit> = call(client.messages.getMessageInfo(conversationId, messageId))
            .then(DonePipe<MessageInfo, Unit, BeekeeperServiceException, Unit> { messageInfo ->
                realmTransactionHandler.commit(ReplaceTransaction(messageInfo.receipts, getAllMessageReceiptsQuery()))
            })

    /**
     * Returns a function, not results, so the query runs against whatever Realm the transaction
     * supplies rather than persistedRealm.
     */
    private fun getAllMessageReceiptsQuery() = { realm: Realm ->
        Repository.getMessageReceipts(realm, messageId)
    }


}
