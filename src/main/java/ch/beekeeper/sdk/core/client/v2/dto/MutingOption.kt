package ch.beekeeper.sdk.core.client.v2.dto

/**
 * Mutes a conversation for the given number of hours.
 */
internal class MutingOption(val hours: Long)
