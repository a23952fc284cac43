/*
 * A Realm model of a comment that Gson fills from JSON, with SerializedName mapping snake_case
 * keys, stored under its integer id. The companion constants hold the Kotlin field names id,
 * postId and created as strings. Mention details are kept as a RealmList and language information
 * as a linked Realm object.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.util.Date

open class Comment : RealmObject(), Updatable {

    companion object {
        const val FIELD_ID = "id"
        const val FIELD_POST_ID = "postId"
        const val FIELD_CREATED = "created"
    }

    @PrimaryKey
    var id: Int = 0
    var text: String? = ""
    var name: String = ""

    @SerializedName("display_name")
    var displayName: String = ""
    var profile: String? = ""
    var avatar: String? = null

    @SerializedName("like_count")
    var likeCount: Int = 0

    @SerializedName("posted_by_user")
    var isPostedByUser: Boolean = false

    @SerializedName("liked_by_user")
    var isLikedByUser: Boolean = false

    @SerializedName("reported_by_user")
    var isReportedByUser: Boolean = false

    /**
     * Defaults to true, unlike the other flags, which default to false.
     */
    @SerializedName("reportable")
    var isReportable: Boolean = true

    /**
     * The JSON key is the all-lowercase postid, while FIELD_POST_ID uses the field name postId.
     */
    @SerializedName("postid")
    var postId: Int = 0

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("state_id")
    var stateId: String? = null
    var edited: Date? = null
    /**
     * Defaults to the moment the object is constructed.
     */
    var created: Date = Date()

    @SerializedName("language_information")
    var languageInformation: LanguageInformation? = null

    @SerializedName("mention_details")
    var mentionDetails: RealmList<MentionDetail> = RealmList()
    override var timestamp: Long = 0
}
