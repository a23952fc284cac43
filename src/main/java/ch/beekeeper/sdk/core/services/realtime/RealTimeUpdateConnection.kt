package ch.beekeeper.sdk.core.services.realtime

import android.app.Activity
import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder

class RealTimeUpdateConnection(activity: Activity) :
    BaseRealTimeConnection(activity, RealTimeUpdateService::class.java) {

    init {
        setServiceConnection(object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // The service stays unset until the system calls this after bind(); setting it
                // subscribes the configured channel.
                setRealTimeService((service as RealTimeUpdateService.ServiceBinder).service)
            }

            override fun onServiceDisconnected(name: ComponentName) {
                unbind()
            }
        })
        // Binding starts at construction, so the connection is live once created.
        bind()
    }

}
