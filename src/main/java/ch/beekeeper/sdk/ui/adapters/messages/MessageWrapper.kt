/*
 * Wraps either a stored message or a pending message that is not yet sent, so both can be read
 * through one set of accessors. Each accessor reads the stored message when it is present and
 * otherwise falls back to the pending one, asserting that it is non-null.
 */
package ch.beekeeper.sdk.ui.adapters.messages

import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.addons.AddonWrapper
import ch.beekeeper.sdk.core.model.local.PendingMessage
import java.util.Date

/**
 * Each constructor sets exactly one of the two fields, so the !! fallbacks below hold for every
 * instance built through them.
 */
class MessageWrapper {

    val message: Message?
    val pendingMessage: PendingMessage?

    constructor(message: Message) {
        this.message = message
        this.pendingMessage = null
    }

    constructor(pendingMessage: PendingMessage) {
        this.message = null
        this.pendingMessage = pendingMessage
    }

    fun isSavedMessage(): Boolean {
        return message != null
    }

    fun isPendingMessage(): Boolean {
        return pendingMessage != null
    }

    fun isValid(): Boolean {
        return when (message) {
            null -> pendingMessage!!.isValid()
            else -> message.isValid()
        }
    }

    fun getAddons(): List<AddonWrapper> {
        return message?.addons ?: pendingMessage!!.addons
    }

    fun getCreated(): Date? {
        return message?.created ?: pendingMessage!!.created
    }

    /**
     * Only a stored message supplies a user id; a pending message always yields null.
     */
    fun getUserId(): String? {
        return message?.userId
    }

    fun isEvent(): Boolean {
        return when (message) {
            null -> pendingMessage!!.isEvent
            else -> message.isEvent
        }
    }

    fun getText(): String {
        return when (message) {
            null -> pendingMessage!!.text ?: ""
            else -> message.text ?: ""
        }
    }

    /**
     * A stored message without a uuid gives an empty string, and MessageWrapperIdGenerator uses
     * this value as its cache key.
     */
    fun getUuid(): String {
        return when (message) {
            null -> pendingMessage!!.uuid
            else -> message.uuid ?: ""
        }
    }

    override fun toString(): String {
        return if (pendingMessage != null) {
            "PendingMessage(uuid=${pendingMessage.uuid}, sequence=${pendingMessage.sequence}, status=${pendingMessage.status})"
        } else if (message != null) {
            "Message(uuid=${message.uuid}, id=${message.id})"
        } else {
            throw IllegalStateException("MessageWrapper wraps neither a message nor pending message")
        }
    }
}
