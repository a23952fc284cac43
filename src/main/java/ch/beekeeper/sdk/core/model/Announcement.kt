/*
 * A Realm-stored announcement keyed by its id, where the JSON key "dismissible" fills
 * isDismissible.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Announcement : RealmObject() {

    @PrimaryKey
    var id: String = ""
    var url: String = ""

    @SerializedName("dismissible")
    var isDismissible: Boolean = false
}
