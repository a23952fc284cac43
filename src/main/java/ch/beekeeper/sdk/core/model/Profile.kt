/*
 * Holds a user profile as a Realm object keyed by name, with snake_case JSON fields mapped through
 * Gson annotations. Local flags such as isMe, isManagedByMe, isComplete and sortOrder sit beside
 * the server fields. The timestamp and maxAge implement Updatable, and phoneNumber reads one entry
 * out of customFields.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds
import java.util.Date

open class Profile() : RealmObject(), Updatable {

    companion object {

        const val FIELD_NAME = "name"
        const val FIELD_DISPLAY_NAME = "displayName"
        const val FIELD_ID = "id"
        const val FIELD_SORT_ORDER = "sortOrder"
        /**
         * phoneNumber returns the value of the first custom field whose key equals this exactly,
         * or null when none matches or customFields is empty.
         */
        private const val CUSTOM_FIELD_KEY_MOBILE = "mobile"
    }

    /**
     * The primary key is name, while id stays nullable.
     */
    @PrimaryKey
    var name: String = ""
    var id: String? = null
    var created: Date? = null
    @SerializedName("total_likes")
    var totalLikes: Int = 0
    @SerializedName("total_posts")
    var totalPosts: Int = 0
    @SerializedName("total_comments")
    var totalComments: Int = 0
    var avatar: String? = null
    @SerializedName("avatar_versions")
    var avatarVersions: Medium? = null
    @SerializedName("display_name")
    var displayName: String = ""
    @SerializedName("display_name_extension")
    var displayNameExtension: String? = ""
    var profile: String = ""
    @SerializedName("custom_fields")
    var customFields: RealmList<ProfileField> = RealmList()
    var used: Date? = null

    @SerializedName("is_bot")
    var isBot: Boolean = false

    var isMe: Boolean = false
    var isManagedByMe: Boolean = false

    override var timestamp: Long = 0
    var isComplete: Boolean = false

    var sortOrder: Int = 0

    /**
     * Every profile returns the same 30 seconds.
     */
    override val maxAge: TimeValue
        get() = 30.seconds

    // region Getters

    val phoneNumber: String? get() = customFields
            .firstOrNull { it.key == CUSTOM_FIELD_KEY_MOBILE }
            ?.value

    // endregion
}
