/*
 * Issues sequence numbers for new pending messages of one conversation. Each call finds the
 * highest stored pending sequence and rounds it up to the next block of MAX_MINOR_SEQUENCE. It
 * then adds a per-instance counter that only reset clears.
 */
package ch.beekeeper.sdk.core.utils

import ch.beekeeper.sdk.core.model.local.PendingMessage

import io.realm.Realm
import io.realm.Sort
import io.realm.kotlin.where

class MessageSequenceGenerator(private val conversationId: Int) {

    companion object {
        private const val MAX_MINOR_SEQUENCE = 1000
    }

    private var minorSequenceId: Int = 0

    fun next(realm: Realm): Int {
        val largestPendingSequence = realm.where<PendingMessage>()
                .equalTo("conversationId", conversationId)
                .sort("sequence", Sort.DESCENDING)
                .findAll()
                .firstOrNull()
                ?.sequence

        // E.g. a largest value of 2003 gives a base of 3000, so the first call returns 3001; with
        // no pending message the base is 0.
        val baseSequence: Int = largestPendingSequence
                ?.div(MAX_MINOR_SEQUENCE)
                ?.inc()
                ?.times(MAX_MINOR_SEQUENCE)
                ?: 0

        return baseSequence + ++minorSequenceId
    }

    fun reset() {
        minorSequenceId = 0

    }
}
