package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.client.v2.dto.PasswordUpdate
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.model.User

import org.jdeferred.DonePipe
import org.jdeferred.Promise

/**
 * Operations on the logged-in user (users/me).
 */
class UserController(context: Context) : BaseController(context) {

    /**
     * The logged-in user. Only one User is stored, so the query takes whichever is there. It runs
     * synchronously, so hasItem() is answered at once.
     */
    val currentUser: SingleItemData<User>
        get() {
            val results = persistedRealm.where(User::class.java)
                    .findAll()

            return RealmResultsSingleItemData(results).apply {
                updater = {
                    call(client.users.getCurrentUser())
                            .then(DonePipe<User, Unit, BeekeeperServiceException, Unit> {
                                realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
                            })
                }
            }
        }

    /**
     * Sends the edited user and stores the server's answer, so the promise resolves once the
     * stored user shows the change.
     */
    fun updateUser(user: User): Promise<Unit, BeekeeperServiceException, Unit> {
        return call(client.users.updateCurrentUser(user))
                .then(DonePipe<User, Unit, BeekeeperServiceException, Unit> {
                    realmTransactionHandler.commit(CreateOrUpdateTransaction(it))
                })
    }

    /**
     * Nothing is stored. A wrong old password comes back as a bad request carrying the server's
     * message.
     */
    fun updatePassword(oldPassword: String, newPassword: String): Promise<Unit, BeekeeperServiceException, Unit> {
        return call(client.users.updatePassword(PasswordUpdate(oldPassword, newPassword)))
    }
}
