/*
 * Stores a translated title and text as a Realm object keyed by id, with stateId read from JSON
 * field state_id.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class PostTranslation() : RealmObject() {

    companion object {
        const val FIELD_ID = "id"
    }

    @PrimaryKey
    var id: Int = 0
    @SerializedName("state_id")
    var stateId: String? = null
    var text: String? = null
    var title: String? = null
}
