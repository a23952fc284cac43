/*
 * Holds optional hasNext and hasPrev flags, both null unless given.
 */
package ch.beekeeper.sdk.core.utils

data class ProcessedResult(
        val hasNext: Boolean? = null,
        val hasPrev: Boolean? = null
)
