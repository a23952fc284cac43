/*
 * Binds an Android service of the given class and, once a BaseRealTimeService is supplied,
 * subscribes to the configured channel and relays that channel's statuses and items onto its own
 * subjects on the main thread. setServiceConnection must run before bind or destroy, because both
 * dereference the connection with !!. A channel name and key may be set before the service
 * arrives; they are only stored then, and the subscription happens in setRealTimeService. destroy
 * unbinds from the context and clears the channel.
 */
package ch.beekeeper.sdk.core.services.realtime

import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.ownedBy
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

abstract class BaseRealTimeConnection(
    private val context: Context,
    private val realTimeServiceClass: Class<*>
) : Destroyable {

    private var channelName: String? = null

    private var key: ByteArray? = null

    private var realTimeService: BaseRealTimeService? = null

    private var serviceConnection: ServiceConnection? = null

    private var isBound: Boolean = false

    /**
     * PublishSubject keeps no history, so an observer that subscribes late misses earlier items.
     */
    val realTimeItems: Subject<Any> = PublishSubject.create<Any>()

    val realTimeStatuses: Subject<Channel.STATUS> = PublishSubject.create<Channel.STATUS>()

    private val subscriptionDestroyer = Destroyer()

    override fun destroy() {
        if (isBound) {
            // isBound is only true after bind, so serviceConnection has already been set by this
            // point.
            context.unbindService(serviceConnection!!)
            unbind()
            isBound = false
        }
    }

    fun unsetChannelConfiguration() {
        setChannelConfiguration(null, null)
    }

    fun setChannelConfiguration(channelName: String?, key: ByteArray?) {
        // contentEquals compares bytes and treats two nulls as equal, so a new array with the same
        // key does not cause a resubscription.
        if (this.channelName != channelName || !this.key.contentEquals(key)) {
            if (realTimeService != null) {
                unsubscribe()
                this.channelName = channelName
                this.key = key
                // If channelName is non-null, key must also be non-null, because subscribe
                // dereferences it with !!.
                subscribe()
            } else {
                this.channelName = channelName
                this.key = key
            }
        }
    }

    fun bind() {
        val intent = Intent(this.context, realTimeServiceClass)
        this.context.bindService(intent, serviceConnection!!, Context.BIND_AUTO_CREATE)
        // This flag is set whether or not bindService succeeded.
        isBound = true
    }

    fun unbind() {
        // The service is unsubscribed by the live channel's name, not the stored configuration, so
        // nothing happens when no channel was obtained.
        channel?.channelName?.let {
            realTimeService?.unsubscribeChannel(it)
        }

        updateChannel(null)
        realTimeService = null
    }

    fun setServiceConnection(serviceConnection: ServiceConnection) {
        this.serviceConnection = serviceConnection
    }

    fun setRealTimeService(realTimeService: BaseRealTimeService) {
        this.realTimeService = realTimeService
        // This subscribes only when no channel exists yet, so a second service delivery does not
        // subscribe twice.
        if (channel == null) {
            subscribe()
        }
    }


    private fun subscribe() {
        if (channelName != null) {
            updateChannel(realTimeService!!.subscribeToChannel(channelName!!, key!!))
        }
    }

    private fun unsubscribe() {
        if (channelName != null) {
            // The channel is cleared first, so its subscriptions are disposed before the service
            // drops it.
            updateChannel(null)
            realTimeService!!.unsubscribeChannel(channelName!!)
        }
    }

    private fun updateChannel(channel: Channel?) {
        // Disposing the old subscriptions first stops events from a replaced channel from reaching
        // the subjects.
        subscriptionDestroyer.destroy()

        this.channel = channel

        this.channel?.status?.apply {
            observeOn(AndroidSchedulers.mainThread())
                .subscribe { realTimeStatuses.onNext(it) }
                .ownedBy(subscriptionDestroyer)
        }

        this.channel?.items?.run {
            observeOn(AndroidSchedulers.mainThread())
                .subscribe { realTimeItems.onNext(it) }
                .ownedBy(subscriptionDestroyer)
        }
    }

    var channel: Channel? = null
        private set
}
