// Stand-in for the hosted product-analytics service (it can't be had here): events are queued with the current
// super properties merged in, and flush hands them to logcat and keeps them in the in-memory list sent. People
// properties are kept in memory; no in-app messages ever arrive.
package analytics.service

import android.app.Activity
import android.util.Log

class ProductAnalyticsService(private val isDebug: Boolean) {

    data class Event(val name: String, val properties: Map<String, Any?>)

    /**
     * The profile of the current user. reset() empties it, as the user is then anonymous again.
     */
    inner class People {
        private val values = mutableMapOf<String, Any?>()

        val properties: Map<String, Any?> get() = synchronized(lock) { values.toMap() }

        fun set(key: String, value: Any?) = synchronized(lock) { values[key] = value }

        fun setOnce(key: String, value: Any?) = synchronized(lock) {
            if (key !in values) values[key] = value
        }

        internal fun clear() = values.clear()
    }

    private val lock = Any()
    private val superProperties = mutableMapOf<String, Any?>()
    private val queue = mutableListOf<Event>()
    private val sentEvents = mutableListOf<Event>()

    val people = People()

    /**
     * Every event flushed so far, oldest first.
     */
    val sent: List<Event> get() = synchronized(lock) { sentEvents.toList() }

    /**
     * An event property overrides a super property of the same name.
     */
    fun track(eventName: String, properties: Map<String, Any?>) {
        val event = synchronized(lock) {
            Event(eventName, superProperties + properties).also { queue += it }
        }
        if (isDebug) Log.d(TAG, "queued $event")
    }

    fun registerSuperProperties(properties: Map<String, Any?>) = synchronized(lock) {
        superProperties += properties
    }

    /**
     * Queued events are kept, as they were complete when tracked.
     */
    fun reset() = synchronized(lock) {
        superProperties.clear()
        people.clear()
    }

    fun flush() {
        val events = synchronized(lock) {
            queue.toList().also {
                sentEvents += it
                queue.clear()
            }
        }
        events.forEach { Log.i(TAG, "sent ${it.name}: ${it.properties}") }
    }

    @Suppress("UNUSED_PARAMETER")
    fun showInAppNotificationIfAvailable(activity: Activity) {
        // Nothing is ever queued for display, so there is never anything to show.
    }

    private companion object {
        const val TAG = "ProductAnalytics"
    }
}
