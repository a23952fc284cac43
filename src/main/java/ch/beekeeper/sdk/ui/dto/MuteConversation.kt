/*
 * Pairs a conversation id with the number of hours to mute it.
 */
package ch.beekeeper.sdk.ui.dto

data class MuteConversation(val conversationId: Int, val hours: Long)
