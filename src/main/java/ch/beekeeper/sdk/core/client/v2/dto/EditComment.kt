/*
 * Request body for editing a comment, carrying only the new text.
 */
package ch.beekeeper.sdk.core.client.v2.dto

internal class EditComment(private val text: String)
