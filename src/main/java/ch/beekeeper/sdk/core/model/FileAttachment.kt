/*
 * Realm-persisted file attachment keyed by id, holding a name, a url, an optional size, an
 * uploading flag and a media type read from JSON "media_type".
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class FileAttachment : RealmObject {

    @PrimaryKey
    var id: Int = 0

    var name: String = ""
    var url: String = ""
    var size: Long? = null
    var isUploading: Boolean = false

    @SerializedName("media_type")
    var mediaType: String? = null

    @Suppress("unused")
    constructor() {
        this.name = ""
        this.url = ""
    }

    /**
     * Leaves id at 0 and mediaType null; size and isUploading default to null and false.
     */
    constructor(url: String, name: String, size: Long? = null, isUploading: Boolean = false) {
        this.name = ""
        this.url = ""
        this.url = url
        this.name = name
        this.size = size
        this.isUploading = isUploading
    }
}
