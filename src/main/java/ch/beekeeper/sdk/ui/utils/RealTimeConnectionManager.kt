/*
 * Keeps the real-time connection's channel settings in step with the client config. The callback
 * registered on the config data calls updateConnection, which either sets the channel name and key
 * or clears them. start and stop are passed on to restarter, and destroy to destroyer.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context

import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateConnection
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.ui.controllers.ConfigController
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil.attach

internal class RealTimeConnectionManager(
    context: Context,
    private val syncServiceConnection: RealTimeUpdateConnection
) : Restartable, Destroyable {

    private val destroyer = Destroyer()
    private val restarter = Restarter()
    /**
     * destroyer owns the ConfigController, so destroy() releases it along with this manager.
     */
    private val controller: ConfigController = destroyer.own(ConfigController(context))
    private val clientConfigData = controller.getClientConfig()

    init {
        // The callback registration is handed to restarter, whose start and stop this class passes
        // on.
        restarter own clientConfigData.attach {
            updateConnection()
        }
    }

    /**
     * When there is no config item or it has no credentials, the channel configuration is unset
     * rather than left with earlier values.
     */
    private fun updateConnection() {
        val credentials = clientConfigData.item?.channelCredentials
        if (credentials != null) {
            syncServiceConnection.setChannelConfiguration(credentials.channelName, credentials.key)
        } else {
            syncServiceConnection.unsetChannelConfiguration()
        }
    }

    override fun start() {
        restarter.start()
    }

    override fun stop() {
        restarter.stop()
    }

    override fun destroy() {
        destroyer.destroy()
    }
}
