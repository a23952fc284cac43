package ch.beekeeper.sdk.core.model

import io.realm.RealmObject
import java.util.Date

open class MediumProgress : RealmObject() {

    var started: Date = Date()
    var eta: Date = Date()

    /**
     * Linear estimate from start to eta, clamped to 0..98. E.g. started 0s, eta 10s, now 5s gives
     * 50; past eta stays 98, as does an eta equal to the start.
     */
    fun calculateProgressPercentage(): Int {
        val now = Date()
        val totalTime = (this.eta.time - this.started.time).coerceAtLeast(1)
        val targetPercentage = ((now.time - this.started.time) * 100 / totalTime).toInt()

        return Math.max(Math.min(targetPercentage, MAX_PERCENTAGE), 0)
    }

    companion object {

        private const val MAX_PERCENTAGE = 98
    }
}
