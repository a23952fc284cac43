package ch.beekeeper.sdk.core.database.transactions

import io.realm.Realm
import io.realm.Realm.Transaction

/**
 * Composes multiple transactions
 *
 * @param transactions List of transactions to execute as one
 */
class CompositeTransaction(vararg transactions: Transaction) : Transaction {
    private val transactions: Array<out Transaction> = transactions

    /**
     * Runs in the given order inside one write, so an exception aborts them all together.
     */
    override fun execute(realm: Realm) {
        transactions.forEach { tx -> tx.execute(realm) }
    }
}
