/*
 * A Realm record of a comment's translated text and state id, keyed by an integer id.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class CommentTranslation : RealmObject() {

    companion object {
        /**
         * The id field's name as a string constant.
         */
        const val FIELD_ID = "id"
    }

    @PrimaryKey
    var id: Int = 0

    @SerializedName("state_id")
    var stateId: String? = null
    /**
     * Stays null until set.
     */
    var text: String? = null
}
