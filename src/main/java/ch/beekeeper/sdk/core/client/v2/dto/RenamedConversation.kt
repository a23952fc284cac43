/*
 * Conversation id paired with its new name after a rename.
 */
package ch.beekeeper.sdk.core.client.v2.dto

internal class RenamedConversation(val id: Int, val name: String)
