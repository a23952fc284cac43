package ch.beekeeper.sdk.core.utils.extensions

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.interfaces.HasDate
import ch.beekeeper.sdk.core.model.local.RealmString
import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults
import java.util.Date

/**
 * Oldest date among the valid items, or the current date if none is older.
 */
fun ListData<out HasDate>.getOldestCreationDate(): Date =
    this.filter { (it as? RealmObject)?.isValid ?: true }.fold(Date()) { date, hasDate ->
        when (hasDate.date.before(date)) {
            // Invalid Realm objects are filtered out and non-Realm items always count. The start
            // value is now, so an empty list returns now and future dates never win.
            true -> hasDate.date
            else -> date
        }
    }

/**
 * Newest date among the valid items, or the epoch if there is none.
 */
fun ListData<out HasDate>.getNewestCreationDate(): Date =
    this.filter { (it as? RealmObject)?.isValid ?: true }.fold(Date(0)) { date, hasDate ->
        when (hasDate.date.after(date)) {
            // The start value is Date(0), so an empty or all-invalid list returns the epoch. Ties
            // keep the earlier value.
            true -> hasDate.date
            else -> date
        }
    }

/**
 * Convert a List of RealmString to the represented [String]s
 */
fun List<RealmString>?.toStringList(): List<String> = this?.map { it.string } ?: emptyList()

/**
 * Runs the transaction, logging instead of throwing any error.
 */
fun Realm.executeSafeTransaction(transaction: (realm: Realm) -> Unit) =
        try {
            // An error in the block cancels the transaction, so nothing written before the throw
            // is kept. The outer catch logs it, as well as failures of executeTransaction itself.
            executeTransaction {
                transaction(it)
            }
        } catch (t: Throwable) {
            logException(t)
        }

fun Realm.executeSafeTransaction(transaction: Realm.Transaction) =
        try {
            executeTransaction(transaction)
        } catch (t: Throwable) {
            logException(t)
        }

fun Realm.executeSafeTransactionAsync(transaction: (realm: Realm) -> Unit) {
    try {
        // The outer catch only covers scheduling. The block runs later on a background Realm; an
        // error in it cancels the transaction and reaches the OnError callback, which logs it.
        executeTransactionAsync(Realm.Transaction {
            transaction(it)
        }, Realm.Transaction.OnError { logException(it) })
    } catch (t: Throwable) {
        logException(t)
    }
}

fun Realm.executeSafeTransactionAsync(transaction: Realm.Transaction) {
    try {
        executeTransactionAsync(transaction, Realm.Transaction.OnError { logException(it) })
    } catch (t: Throwable) {
        logException(t)
    }
}

/**
 * Returns an object originating from a Realm, detached from the database instance.
 *
 * This allows to make an object available out of the scope/thread of the Realm transaction
 */
@Suppress("UNCHECKED_CAST")
fun <T : RealmObject> T.detachFromRealm(): T = realm?.copyFromRealm(this) ?: this

/**
 * Returns an object originating from a Realm, detached from the database instance.
 *
 * This allows to make an object available out of the scope/thread of the Realm transaction
 */
@Suppress("UNCHECKED_CAST")
fun <T : RealmObject> List<T>.detachFromRealm(): List<T> = firstOrNull()?.realm?.copyFromRealm(this) ?: this

/**
 * Cancels the ongoing transaction, if any, logging any error raised while cancelling.
 */
fun Realm.cancelAllTransactions() {
    // Realm throws when cancelTransaction is called with no open transaction, so this checks
    // first.
    if (isInTransaction) {
        try {
            logDebug("Cancelling Realm transactions")
            cancelTransaction()
        } catch (error: Throwable) {
            logException(error)
        }
    }
}

/**
 * Executes the Realm Query in synchronous or asynchronous mode depending on the transaction mode of the Realm (in transaction or not).
 */
inline fun <reified T> RealmQuery<T>.findAllSyncOrAsync(): RealmResults<T> =
        if (realm.isInTransaction) findAll() else findAllAsync()
