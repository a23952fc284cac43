package ch.beekeeper.sdk.core.services.realtime

import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.atomic.AtomicInteger

class Channel(val channelName: String, val key: ByteArray) {

    enum class STATUS {
        CONNECTED,
        RECONNECTED,
        DISCONNECTED
    }

    /**
     * Messages incoming from RealTime
     */
    val items: Subject<Any> = PublishSubject.create()

    /**
     * Connection status updates
     */
    val status: Subject<STATUS> = PublishSubject.create()

    /**
     * Counts how many connections are associated with this channel
     */
    private val connectionCount = AtomicInteger()

    /**
     * Checks if there is no more connections associated with this channel after decreasing count by 1
     */
    fun decreaseCountAndCheckForZero(): Boolean {
        // True only for the call that brings the count to zero; further calls go negative and
        // return false.
        return connectionCount.decrementAndGet() == 0
    }

    /**
     * Checks if there are no connections associated with this channel before increasing count by 1
     */
    fun checkForZeroAndIncreaseCount(): Boolean {
        // True only for the first user: 0 becomes 1 and returns true, 1 becomes 2 and returns
        // false.
        return connectionCount.getAndIncrement() == 0
    }

}
