/*
 * Represents a user profile stored in Realm and parsed from JSON, keyed by id, with login dates,
 * contact details, custom profile fields and a role.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.minutes
import java.util.Date

open class User : RealmObject(), Updatable {

    companion object {
        /**
         * Matches the name of the id property, so queries can refer to the primary key by this
         * constant.
         */
        const val FIELD_ID = "id"
        private const val ROLE_ADMIN = "admin"
    }

    var avatar: String? = null

    @SerializedName("custom_fields")
    var customFields: RealmList<ProfileField> = RealmList()

    @SerializedName("display_name")
    var displayName: String = ""

    /**
     * Defaults to an empty string, but the nullable type lets parsing set it to null.
     */
    var email: String? = ""

    @SerializedName("first_login")
    var firstLogin: Date? = null

    @PrimaryKey
    var id: String = ""

    @SerializedName("last_login")
    var lastLogin: Date? = null

    var mobile: String? = ""

    var name: String = ""

    var profile: String = ""

    var role: String = ""

    @SerializedName("streamid")
    var streamId: Int = 0

    override var timestamp: Long = 0L

    /**
     * A fixed five-minute limit, the same as for Sync.
     */
    override val maxAge: TimeValue
        get() = 5.minutes

    val isAdmin: Boolean
        get() {
            // Exact, case-sensitive comparison: a role of "Admin" gives false.
            return role == ROLE_ADMIN
        }

}
