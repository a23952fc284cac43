/*
 * Implements each SubscribeCallback method as a no-op, so listeners such as the one in
 * RealTimeUpdateService override only the events they handle.
 */
package ch.beekeeper.sdk.core.services.realtime

import com.pubnub.api.PubNub
import com.pubnub.api.callbacks.SubscribeCallback
import com.pubnub.api.models.consumer.PNStatus
import com.pubnub.api.models.consumer.pubsub.PNMessageResult
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult

/**
* Adapter for {@link SubscribeCallback}
*/
@SuppressWarnings("EmptyMethod")
abstract class SimplePubNubSubscribeCallback : SubscribeCallback() {

    override fun status(pubNub: PubNub, status: PNStatus) {}

    override fun message(pubNub: PubNub, message: PNMessageResult) {}

    /**
     * Presence events are ignored unless a subclass overrides this.
     */
    override fun presence(pubNub: PubNub, presence: PNPresenceEventResult) {}
}
