/*
 * Freshness contract for cached models: timestamp holds the last update in epoch milliseconds, and
 * isOutdated checks whether more than maxAge has passed since then, six seconds unless overridden.
 */
package ch.beekeeper.sdk.core.model.interfaces

import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds

interface Updatable {

    var timestamp: Long

    val maxAge: TimeValue get() = DEFAULT_MAX_AGE

    /**
     * With the timestamp at zero, any later isOutdated call with a positive maxAge returns true.
     */
    fun invalidateTimestamp() {
        timestamp = 0
    }

    fun isOutdated(maxAge: TimeValue? = null): Boolean {
        return isOutdated(this, maxAge ?: this.maxAge)
    }

    companion object {

        val DEFAULT_MAX_AGE = 6.seconds
        const val FIELD_TIMESTAMP = "timestamp"

        private fun isOutdated(updatable: Updatable, maxAge: TimeValue): Boolean {
            return System.currentTimeMillis() - updatable.timestamp > maxAge.toMilliseconds
        }
    }
}
