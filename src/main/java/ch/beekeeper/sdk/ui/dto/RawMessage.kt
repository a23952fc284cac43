/*
 * Outgoing message that holds either a file Uri or text, and each constructor leaves the other
 * null.
 */
package ch.beekeeper.sdk.ui.dto

import android.net.Uri

import ch.beekeeper.sdk.core.model.addons.AddonWrapper

import java.util.ArrayList

class RawMessage {
    /**
     * The type defaults to "regular" and addons start empty.
     */
    var messageType = "regular"
    var addons: List<AddonWrapper> = ArrayList()
    var file: Uri? = null
    var text: String? = null

    constructor(file: Uri) {
        this.file = file
    }

    constructor(text: String) {
        this.text = text
    }
}
