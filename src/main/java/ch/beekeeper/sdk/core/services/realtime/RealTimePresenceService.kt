/*
 * Relays presence state over PubNub for a bound Android service, encrypting what it sends and
 * decrypting what it receives with each channel's own key. subscribeToChannel stores a Channel in
 * the shared channels map and subscribes with presence enabled when the count check allows it. The
 * listener from initListener looks up that same entry for each presence event, decrypts its state,
 * and dispatches by "type" to an Action that emits onto channel.items. sendStateUpdate sends only
 * for channels already in the map, so a channel must be subscribed before its state can be sent.
 */
package ch.beekeeper.sdk.core.services.realtime

import android.content.Intent
import android.os.Binder
import android.os.IBinder

import ch.beekeeper.sdk.core.dto.TypingNotification
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.utils.Encryption
import ch.beekeeper.sdk.core.utils.extensions.logDebug

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.presence.PNSetStateResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult

import java.util.Collections

class RealTimePresenceService : BaseRealTimeService() {

    companion object {

        private const val PROPERTY_TYPE = "type"
        private const val PROPERTY_ENCRYPTED_STATE = "encrypted_state"

        private const val PRESENCE_CHANNEL_SUFFIX = "-pnpres"

        /**
         * Keys are the "type" values found in decrypted states; any type not listed here is
         * silently ignored.
         */
        private val presenceTypeToActionMapping: Map<String, Action> = mapOf(
            "typing_notification" to TypingNotificationsAction()
        )

        /**
         * One shared instance serializes outgoing data and deserializes incoming notifications.
         */
        private val gson = Gson()

    }

    /**
     * Every bind returns this same binder, which hands clients this service instance.
     */
    private val binder: ServiceBinder = ServiceBinder()

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        logDebug("creating real-time presence service")
    }

    override fun onDestroy() {
        super.onDestroy()
        logDebug("destroying real-time presence service")
    }

    /**
     * Entries are keyed by the channel's own name, under which PubNub is subscribed, released and
     * given the state; putIfAbsent keeps the first key given, so a later call with a different key
     * has no effect.
     */
    override fun subscribeToChannel(channelName: String, key: ByteArray): Channel? {
        // When initPubNub yields null, nothing is stored and the call returns null.
        initPubNub()?.let { pubNub ->
            channels.putIfAbsent(channelName, Channel(channelName, key))

            // PubNub is subscribed only when the count check returns true, with presence enabled.
            channels[channelName]!!.takeIf { it.checkForZeroAndIncreaseCount() }?.let {
                logDebug("Subscribing to PubNub presence channel")
                pubNub.subscribe()
                    .channels(mutableListOf(channelName))
                    .withPresence()
                    .execute()
            }
            // The stored entry is returned even when this call did not subscribe again.
            return channels[channelName]
        }
        return null
    }

    override fun initListener(pubNub: PubNub) {
        pubNub.addListener(object : SimplePubNubSubscribeCallback() {
            override fun presence(pubNub: PubNub, presence: PNPresenceEventResult) {
                // Events may name the presence channel, so its suffix is dropped to find the entry
                // stored by subscribeToChannel.
                val channel = channels[presence.channel.removeSuffix(PRESENCE_CHANNEL_SUFFIX)]
                // Events with no state or for channels not in the map are dropped without logging.
                if (presence.state == null || channel == null) {
                    return
                }

                try {
                    // The same channel key is used by sendStateUpdate, so states sent and received
                    // share one cipher.
                    val encryption = Encryption(channel.key)
                    val encodedState = presence.state.asJsonObject

                    // Every event needs to have an encrypted state.
                    if (!encodedState.has(PROPERTY_ENCRYPTED_STATE)) {
                        return
                    }

                    val encryptedState = encodedState.get(PROPERTY_ENCRYPTED_STATE).asString
                    val decodedState = encryption.decrypt(encryptedState)
                    // The decrypted text must be a JSON object; anything else throws and is caught
                    // below.
                    val state = JsonParser().parse(decodedState).asJsonObject

                    if (!state.has(PROPERTY_TYPE)) {
                        return
                    }

                    val type = state.get(PROPERTY_TYPE).asString
                    // A decrypted state {"type":"typing_notification", ...} goes to
                    // TypingNotificationsAction; the whole object is passed on.
                    presenceTypeToActionMapping[type]?.perform(state, channel)

                } catch (throwable: Throwable) {
                    // Any failure in decoding, decryption or parsing drops just this event; the
                    // listener stays registered.
                    Logging.exception(javaClass.name, throwable)
                }
            }
        })
    }

    fun sendStateUpdate(channelName: String, uuid: String, data: Any) {
        // Only a subscribed channel sends anything.
        val channel = channels[channelName] ?: return
        val encryption = Encryption(channel.key)

        try {
            // For example, data is serialized to JSON, encrypted, and sent as {"encrypted_state":
            // ciphertext}, the shape the listener reads back.
            val stateJson = gson.toJson(data)
            val encryptedData = encryption.encrypt(stateJson)

            // The request runs asynchronously and its callback does not inspect the result.
            pubNub!!.setPresenceState()
                .channels(listOf(channelName))
                .uuid(uuid)
                .state(Collections.singletonMap(PROPERTY_ENCRYPTED_STATE, encryptedData))
                .async(object : PNCallback<PNSetStateResult>() {
                    override fun onResponse(result: PNSetStateResult?, status: PNStatus) {
                    }
                })

        } catch (throwable: Throwable) {
            // Catches failures in serialization, encryption and building the request.
            Logging.exception(javaClass.name, throwable)
        }
    }

    /**
     * Each action receives the decrypted state object and the channel it arrived on.
     */
    private interface Action {
        fun perform(message: JsonObject, channel: Channel)
    }

    private class TypingNotificationsAction : Action {
        override fun perform(message: JsonObject, channel: Channel) {
            val typingNotification: TypingNotification?
            try {
                typingNotification = gson.fromJson(message, TypingNotification::class.java)
            } catch (t: Throwable) {
                Logging.exception(javaClass.name, t)
                return
            }

            // Only notifications that parse and report isValid reach subscribers of the channel.
            if (typingNotification != null && typingNotification.isValid) {
                channel.items.onNext(typingNotification)
            }
        }
    }

    /**
     * Gives bound clients direct access to sendStateUpdate and subscribeToChannel.
     */
    inner class ServiceBinder : Binder() {
        val service: RealTimePresenceService
            get() = this@RealTimePresenceService
    }

}
