/*
 * Base for bound services that share one lazily created PubNub client and a thread-safe map from
 * channel name to Channel. Subclasses supply subscribeToChannel and initListener. initPubNub
 * builds the client from injected preferences only once, and only when the config is valid.
 * Because dependencies are injected in onCreate, preferences can only be used after that point.
 * unsubscribeChannel reference-counts each channel, so PubNub is told to unsubscribe only when the
 * last connection using that channel leaves.
 */
package ch.beekeeper.sdk.core.services.realtime

import android.app.Service
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.extensions.context
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import com.pubnub.api.PNConfiguration
import com.pubnub.api.PubNub
import com.pubnub.api.enums.PNReconnectionPolicy
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import javax.inject.Inject

abstract class BaseRealTimeService : Service() {

    @Inject
    lateinit var preferences: UserPreferences

    protected var pubNub: PubNub? = null

    protected val channels: ConcurrentMap<String, Channel> = ConcurrentHashMap()

    abstract fun subscribeToChannel(channelName: String, key: ByteArray): Channel?

    override fun onCreate() {
        super.onCreate()
        injectDependencies(context)
    }

    override fun onDestroy() {
        super.onDestroy()
        pubNub?.unsubscribeAll()
    }

    fun unsubscribeChannel(channelName: String) {
        pubNub?.run {
            // Unknown names do nothing. When PubNub was never created, the whole block is skipped.
            val channel = channels[channelName]

            // With a count of 2, the first call drops it to 1 and returns false; the second
            // reaches 0 and triggers the unsubscribe.
            if (channel != null && channel.decreaseCountAndCheckForZero()) {
                unsubscribe().channels(listOf(channelName)).execute()
            }
        }

    }

    protected fun initPubNub(): PubNub? {
        if (pubNub == null) {
            val config = preferences.config

            if (!config.isValid) {
                logInfo("Cannot connect to PubNub: No subscribe key")
                // Returning null leaves pubNub unset, so a later call retries once the config
                // becomes valid.
                return null
            } else {
                val pubNubConfiguration = PNConfiguration().apply {
                    subscribeKey = config.integrations.pubNub.subscribeKey
                    // Reconnection is retried with no practical limit, at linearly spaced
                    // intervals.
                    maximumReconnectionRetries = Integer.MAX_VALUE
                    reconnectionPolicy = PNReconnectionPolicy.LINEAR
                }
                pubNub = PubNub(pubNubConfiguration)
                // The listener is attached once, immediately after the client is created.
                initListener(pubNub!!)
            }
        }
        return pubNub
    }

    protected abstract fun initListener(pubNub: PubNub)

}
