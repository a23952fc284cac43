/*
 * Request body for a new comment: its text and uuid.
 */
package ch.beekeeper.sdk.core.client.v2.dto

internal class CreateComment(private val text: String, private val uuid: String)
