/*
 * Edit body that reuses the CreatePost fields, passes null for options and uuid, and adds file
 * attachments.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Medium

internal class EditPost: CreatePost {

    constructor(
        title: String,
        text: String,
        labels: List<String>,
        media:
        List<Medium>,
        files: List<FileAttachment>
    ) : super(title, text, labels, media, null, null) {
        // files is declared below the constructor but is set here, which lets it stay a non-null
        // val.
        this.files = files
    }

    val files: List<FileAttachment>
}
