/*
 * Lists the delivery states of a message, each with its wire string and a rank for comparing
 * progress.
 */
package ch.beekeeper.sdk.core.model

/**
 * FAILED and UNKNOWN share rank 0, so rank alone cannot tell them apart.
 */
enum class MessageReceiptState(val value: String, val order: Int) {

    READ("read", 6),
    PARTIALLY_READ("partially_read", 5),
    DELIVERED("delivered", 4),
    PARTIALLY_DELIVERED("partially_delivered", 3),
    SENT("sent", 2),
    SENDING("sending", 1),
    FAILED("failed", 0),
    UNKNOWN("", 0);

    override fun toString() = value

    companion object {
        /**
         * Needs an exact, case-sensitive match; null matches no value, so it falls back to
         * UNKNOWN.
         */
        fun parse(value: String?): MessageReceiptState {
            return MessageReceiptState.values().firstOrNull { it.value == value } ?: UNKNOWN
        }
    }
}
