/*
 * Exposes the photos of all messages in the list as one flat list, in message order, rebuilt on
 * every read.
 */
package ch.beekeeper.sdk.ui.adapters.messages

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.ui.customviews.MediumView

class MessagesPhotoProvider(private val messages: ListData<Message>) : MediumView.PhotoProvider {
    override val photos: List<Medium>
        get() {
            return messages
                    .map { it.photos }.flatten()
        }
}
