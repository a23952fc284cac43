/*
 * Runs Realm write transactions on a background task and reports the outcome through a jdeferred
 * promise. The promise is resolved with Unit on success, or rejected with a
 * BeekeeperServiceException when any Exception is thrown. The other overloads default to the
 * persisted Realm and wrap Kotlin lambdas as Realm.Transaction before reaching the open commit.
 */
package ch.beekeeper.sdk.core.database

import android.content.Context

import androidx.annotation.UiThread

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransaction
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo

import io.realm.Realm

import org.jdeferred.Promise
import org.jdeferred.android.AndroidDeferredObject
import org.jdeferred.impl.DeferredObject
import org.jetbrains.anko.doAsync

open class RealmTransactionHandler(context: Context) {

    private val context: Context = context.applicationContext

    @UiThread
    open fun commit(transaction: Realm.Transaction, realmType: RealmType): Promise<Unit, BeekeeperServiceException, Unit> {
        // Captured on the calling thread so that a failure log shows where commit was called
        // rather than the background stack.
        val stackTraceElements = Thread.currentThread().stackTrace
        val deferredObject = AndroidDeferredObject<Unit, BeekeeperServiceException, Unit>(DeferredObject())
        doAsync {
            try {
                // Each commit opens its own Realm on the background thread, since Realm instances
                // are bound to the thread that opens them. use closes it even when the transaction
                // throws.
                RealmFactory(context).createInstance(realmType).use { realm ->
                    realm.executeSafeTransaction(transaction)
                }
                deferredObject.resolve(Unit)
            } catch (e: Exception) {
                val exception = BeekeeperServiceException("Transaction failed", e)
                for (element in stackTraceElements) {
                    logInfo("Stack trace: $element")
                }
                logException(exception)
                deferredObject.reject(exception)
            }
        }
        return deferredObject.promise()
    }

    @UiThread
    fun commit(transaction: Realm.Transaction): Promise<Unit, BeekeeperServiceException, Unit> =
            commit(transaction, RealmType.PERSISTED)

    @UiThread
    fun commit(transaction: (Realm) -> Unit): Promise<Unit, BeekeeperServiceException, Unit> =
            commit(Realm.Transaction { transaction(it) })

    @UiThread
    fun commit(transaction: (Realm) -> Unit, realmType: RealmType): Promise<Unit, BeekeeperServiceException, Unit> =
            commit(Realm.Transaction { transaction(it) }, realmType)
}
