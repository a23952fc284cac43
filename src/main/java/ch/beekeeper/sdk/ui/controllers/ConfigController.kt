package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.model.ClientConfig
import ch.beekeeper.sdk.core.preferences.UserPreferences

import javax.inject.Inject

import org.jdeferred.DonePipe

class ConfigController(context: Context) : BaseController(context) {

    @Inject
    lateinit var preferences: UserPreferences

    /**
     * Returns the client config (GET config/client). The query runs synchronously, so hasItem()
     * tells at once whether a config was stored before.
     */
    fun getClientConfig(): SingleItemData<ClientConfig> {
        val results = persistedRealm.where(ClientConfig::class.java)
                .findAll()

        return RealmResultsSingleItemData(results).apply {
            updater = {
                call(client.config.getClientConfig())
                        .then(DonePipe<ClientConfig, Unit, BeekeeperServiceException, Unit> { config ->
                            // Realm ignores the tenant config, so the preferences are where it is
                            // kept, together with the user id. Both are written before the commit,
                            // so they are in place when the stored config appears.
                            config.tenant?.let { preferences.config = it }
                            config.user?.let { preferences.userId = it.id }
                            realmTransactionHandler.commit(CreateOrUpdateTransaction(config))
                        })
            }
        }
    }
}
