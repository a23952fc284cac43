/*
 * Maps message wrappers to long item ids. Stored messages reuse their numeric id, while pending
 * messages get a negative id derived from their creation time and sequence, which is then cached
 * by uuid.
 */
package ch.beekeeper.sdk.ui.adapters.messages

import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import java.util.LinkedHashMap

/**
 *Uniquely translate uuids to long ids
 */
class MessageWrapperIdGenerator {
    private val itemIdCache = LinkedHashMap<String, Long>()

    fun getId(messageWrapper: MessageWrapper): Long {
        val uuid = messageWrapper.getUuid()
        // The cache is checked first, so a message whose id was cached while it was pending keeps
        // that id after it is saved under the same uuid.
        itemIdCache[uuid]?.let {
            logDebug("Loading from cache: $it, for $messageWrapper")
            return it
        }

        return if (messageWrapper.isSavedMessage()) {
            messageWrapper.message!!.id.toLong()
        } else {
            val pendingMessage = messageWrapper.pendingMessage!!
            val id = calculateUniqueItemId(pendingMessage)
            itemIdCache[uuid] = id
            id
        }
    }

    private fun calculateUniqueItemId(pendingMessage: PendingMessage): Long {
        val millis = pendingMessage.created.time % 100000000
        val sequence = pendingMessage.sequence.toLong()
        // For example, a created time of 1234567890123 keeps 67890123 after the modulo, and with
        // sequence 5 this gives -67890123000008.
        val itemId = -(1000000L * millis + sequence + 3)
        logDebug("Generating pending message ID from $millis, $sequence -> $itemId")
        return itemId
    }
}
