/*
 * Gives PNCallback a no-op onResponse so subclasses override only what they need.
 */
package ch.beekeeper.sdk.core.services.realtime

import com.pubnub.api.callbacks.PNCallback
import com.pubnub.api.models.consumer.PNStatus

/**
 * Adapter for {@link PNCallback}
 */
@SuppressWarnings("EmptyMethod")
abstract class SimplePubNubResultCallback<T> : PNCallback<T>() {

    override fun onResponse(result: T, status: PNStatus) {}
}
