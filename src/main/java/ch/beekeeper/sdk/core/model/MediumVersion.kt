/*
 * Realm-persisted size variant of a medium, such as a version or a thumbnail, with an optional
 * url, its dimensions, a name and a media type read from "media_type".
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class MediumVersion : RealmObject {

    var url: String? = null
    var height: Int = 0
    var width: Int = 0
    var name: String = ""

    @SerializedName("media_type")
    var mediaType: String = ""

    @Suppress("unused")
    constructor() {
        this.name = ""
        this.mediaType = "image/jpeg"
    }

    /**
     * Takes height before width; mediaType stays image/jpeg.
     */
    constructor(url: String?, name: String, height: Int, width: Int) {
        this.name = ""
        this.mediaType = "image/jpeg"
        this.url = url
        this.name = name
        this.height = height
        this.width = width
    }
}
