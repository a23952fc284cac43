/*
 * Runs as a bound Android service that receives PubNub messages for subscribed channels, decrypts
 * each one with its channel's key and passes it to a RealTimeUpdateProcessor together with a
 * persistent Realm and an in-memory Realm. Processed items and connection status changes are
 * pushed onto the matching Channel's streams, found in the inherited channels map. onCreate opens
 * the in-memory Realm, and onDestroy closes it and disposes the processor subscription through the
 * shared destroyer. subscribeToChannel counts subscribers per channel so PubNub is asked to
 * subscribe when a channel's count starts from zero.
 */
package ch.beekeeper.sdk.core.services.realtime

import android.content.Intent
import android.os.Binder
import android.os.IBinder

import ch.beekeeper.sdk.core.database.BeekeeperCoreRealmModule
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.utils.Encryption
import ch.beekeeper.sdk.core.utils.destroyer.Destroyer
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.ownedBy

import com.pubnub.api.PubNub
import com.pubnub.api.enums.PNStatusCategory
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult

import io.realm.Realm
import io.realm.RealmConfiguration

import javax.inject.Inject

class RealTimeUpdateService : BaseRealTimeService() {

    /**
     * Set by the inject adapter and used in message() to open the persistent Realm for each
     * message.
     */
    @Inject
    lateinit var realmFactory: RealmFactory

    /**
     * Kept open for the service's lifetime so the in-memory data survives between messages, since
     * Realm discards an in-memory Realm once its last instance closes and message() opens and
     * closes its own instance each time.
     */
    private lateinit var inMemoryRealm: Realm

    private val binder = ServiceBinder()
    private val destroyer = Destroyer()

    inner class ServiceBinder : Binder() {
        val service: RealTimeUpdateService
            get() = this@RealTimeUpdateService
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        logDebug("creating real-time update service")
        // The service may start before anything else opened a Realm, and a configuration can only
        // be built once Realm is initialised.
        Realm.init(applicationContext)
        inMemoryRealm = Realm.getInstance(inMemoryRealmConfiguration)
        // Runs when destroyer.destroy() is called in onDestroy.
        destroyer.own { inMemoryRealm.close() }
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("destroying real-time update service")
        destroyer.destroy()
    }

    override fun subscribeToChannel(channelName: String, key: ByteArray): Channel? {
        // Returns null without touching the channels map when initPubNub yields no client.
        return initPubNub()?.let { pubNub ->
            channels.putIfAbsent(channelName, Channel(channelName, key))
            // putIfAbsent keeps an existing Channel, so a repeated subscription reuses the first
            // key instead of the one passed now.
            val channel = channels[channelName]!!
            // The subscribe request is only sent when this call reports a zero count, so later
            // subscribers share the existing PubNub subscription.
            if (channel.checkForZeroAndIncreaseCount()) {
                logDebug("Subscribing to PubNub channel")
                pubNub.subscribe().channels(listOf(channelName)).execute()
            }
            return channel
        }
    }

    override fun initListener(pubNub: PubNub) {
        val processor = RealTimeUpdateProcessor()
        // Forwards each processed item to the channel it belongs to; the subscription is owned by
        // the destroyer and ends with the service.
        processor.newItems.subscribe { (channel, item) ->
            channel.items.onNext(item)
        }.ownedBy(destroyer)
        pubNub.addListener(object : SimplePubNubSubscribeCallback() {
            override fun status(pubNub: PubNub, status: PNStatus) {
                // Status events for channels not in the map are dropped, and categories other than
                // connected, reconnected and disconnected emit nothing.
                status.affectedChannels.orEmpty()
                    .mapNotNull { channels[it] }
                    .map { channel ->
                        status.category?.let { pnStatus ->
                            when (pnStatus) {
                                PNStatusCategory.PNConnectedCategory -> Channel.STATUS.CONNECTED
                                PNStatusCategory.PNReconnectedCategory -> Channel.STATUS.RECONNECTED
                                PNStatusCategory.PNDisconnectedCategory -> Channel.STATUS.DISCONNECTED
                                else -> null
                            }?.let {
                                logDebug("Pubnub event: $it")
                                channel.status.onNext(it)
                            }
                        }
                    }
            }

            override fun message(pubNub: PubNub, message: PNMessageResult) {
                fun exception(exception: Throwable) {
                    Logging.exception(javaClass.name, exception)
                }
                // The outer catch covers channel lookup, Encryption construction and opening the
                // persistent Realm; a failure there drops the message after logging.
                try {
                    val channel = channels[message.channel] ?: return
                    val data = message.message.toString()
                    val encryption = Encryption(channel.key)
                    // When the factory is not valid the message is skipped without logging.
                    if (realmFactory.isValid()) {
                        realmFactory.createInstance().use { realm ->
                            // Failures while processing are logged without aborting the outer realm handling
                            try {
                                // A separate instance is opened and closed per message; its data
                                // stays visible because the service's own inMemoryRealm is still
                                // open.
                                Realm.getInstance(inMemoryRealmConfiguration).use { inMemoryRealm ->
                                    val decryptedData = encryption.decrypt(data)
                                    processor.process(decryptedData, channel, realm, inMemoryRealm)
                                }
                            } catch (e: Throwable) {
                                exception(e)
                            }
                        }
                    }
                } catch (e: Throwable) {
                    exception(e)
                }
            }
        })
    }

    companion object {

        private const val REALM_NAME = "messages"

        /**
         * Lazy, so the configuration is built after Realm.init in onCreate, and it is shared by
         * every service instance through the companion.
         */
        private val inMemoryRealmConfiguration by lazy {
            RealmConfiguration.Builder()
                .name(REALM_NAME)
                .inMemory()
                .modules(BeekeeperCoreRealmModule())
                .deleteRealmIfMigrationNeeded()
                .build()
        }
    }
}
