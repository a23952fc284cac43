/*
 * Realm-persisted link preview keyed by id, with a non-null url and title and an optional
 * description and image url, the image url read from "image_url".
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Link : RealmObject() {

    @PrimaryKey
    var id: Int = 0

    var url: String = ""
    var title: String = ""
    var description: String? = null

    @SerializedName("image_url")
    var imageUrl: String? = null

    init {
        url = ""
        title = ""
    }
}
