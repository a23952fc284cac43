/*
 * Presence connection that binds to RealTimePresenceService as soon as it is constructed. On
 * connect, the binder yields the service, which is kept for sending state updates and handed to
 * the base for channel subscription. On disconnect, the channel is cleared through unbind.
 */
package ch.beekeeper.sdk.core.services.realtime

import android.content.ComponentName
import android.content.Context
import android.content.ServiceConnection
import android.os.IBinder

class RealTimePresenceConnection : BaseRealTimeConnection {

    private var realTimePresenceService: RealTimePresenceService? = null

    fun sendStateUpdate(uuid: String, data: Any) {
        // Nothing is sent until a channel has been subscribed and the service is connected.
        channel?.let {
            realTimePresenceService?.sendStateUpdate(it.channelName, uuid, data)
        }
    }

    constructor(context: Context) : super(context, RealTimePresenceService::class.java) {

        setServiceConnection(object : ServiceConnection {

            override fun onServiceConnected(componentName: ComponentName, binder: IBinder) {
                realTimePresenceService = (binder as RealTimePresenceService.ServiceBinder).service
                setRealTimeService(realTimePresenceService!!)
            }

            override fun onServiceDisconnected(componentName: ComponentName) {
                unbind()
            }

        })

        // bind must follow setServiceConnection, because bind dereferences the connection.
        bind()
    }

}
