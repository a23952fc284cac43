/*
 * Saves and reads text drafts as Realm Draft records keyed by a type string plus an id. Reads
 * query the Realm opened at construction. setDraft hands writes to RealmTransactionHandler, which
 * runs them asynchronously, and it does not wait for the result.
 */
package ch.beekeeper.sdk.core.database

import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.database.transactions.DeleteIfExistsTransaction
import ch.beekeeper.sdk.core.model.local.Draft
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable

import io.realm.Realm

import javax.inject.Inject

class DraftsDatabase @Inject constructor(realmFactory: RealmFactory, private val realmTransactionHandler: RealmTransactionHandler) : Destroyable {

    /**
     * Kept open until destroy closes it, so getDraft must not be called after destroy.
     */
    private val realm: Realm = realmFactory.createInstance()

    fun getDraft(type: String, id: Int): String {
        val draftObject = getDraftObject(type, id)
        return draftObject?.message ?: ""
    }

    fun setDraft(type: String, id: Int, message: String) {
        // An empty message deletes the record instead of storing an empty one, so getDraft returns
        // "" in both cases.
        if (message.isEmpty()) {
            realmTransactionHandler.commit(DeleteIfExistsTransaction(Draft::class.java, "key", buildKey(type, id)))

        } else {
            realmTransactionHandler.commit(CreateOrUpdateTransaction(Draft().apply {
                key = buildKey(type, id)
                this.message = message
            }))
        }
    }

    override fun destroy() {
        realm.close()
    }

    private fun getDraftObject(type: String, id: Int): Draft? {
        return realm
                .where(Draft::class.java)
                .equalTo("key", buildKey(type, id))
                .findFirst()
    }

    private fun buildKey(type: String, id: Int): String {
        // Type "post" and id 42 give the key "post42".
        return "$type$id"
    }
}
