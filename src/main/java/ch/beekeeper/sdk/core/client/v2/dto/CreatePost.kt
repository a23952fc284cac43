/*
 * Request body for a new post; options holds poll choices, and options and uuid may be null.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.PollOption

internal open class CreatePost(
        private val title: String,
        private val text: String,
        private val labels: List<String>, private val media: List<Medium>,
        private val options: List<PollOption>?,
        private val uuid: String?
)
