/*
 * Realm-persisted notification, keyed by an integer id, whose raw JSON strings are stored as-is
 * and turned into typed values only by read-only getters. Each enum getter calls that enum's
 * parse, which returns UNKNOWN for null or unmatched strings, so the getters never fail on
 * unexpected server values. The url getter prefers the explicit uriString and otherwise builds an
 * in-app path from dataType, postId and dataId.
 */
package ch.beekeeper.sdk.core.model

import android.net.Uri
import ch.beekeeper.sdk.core.model.interfaces.HasDate
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds
import java.util.Date

open class Notification : RealmObject(), Updatable, HasDate {
    @PrimaryKey
    var id: Int = 0

    var avatar: String? = null

    var profile: String? = ""

    var text: String = ""

    @SerializedName("notification_type")
    var notificationTypeString: String = ""

    @SerializedName("data_type")
    var dataType: String = ""

    @SerializedName("data_id")
    var dataId: Int = 0

    @SerializedName("postid")
    var postId: Int = 0

    var created: Date = Date()

    @SerializedName("opened")
    var isOpened: Boolean = false

    @SerializedName("uri")
    var uriString: String? = null

    @SerializedName("category")
    var categoryString: String? = null

    @SerializedName("in_app")
    var inApp: Boolean? = false

    val notificationType: NotificationType
        get() = NotificationType.parse(notificationTypeString)

    val notificationCategory: NotificationCategory
        get() = NotificationCategory.parse(categoryString)

    /**
     * inApp is nullable, and a null value counts as false here.
     */
    val isInApp: Boolean
        get() = inApp == true

    // Falls back to a path derived from the data type when no URI is given
    val url: Uri?
        get() {
            var url: String? = uriString
            // An empty uriString counts as absent, so an empty value falls through to the derived
            // path instead of parsing to an empty Uri.
            url = if (url?.isEmpty() == true) null else url
            url?.let { return Uri.parse(url) }

            // Example: dataType "comment" with postId 12 and dataId 34 gives
            // "/posts/12/comments/34", "post" gives "/posts/12", and any other type gives null, so
            // url returns null.
            url = when (NotificationDataType.parse(dataType)) {
                NotificationDataType.COMMENT -> "/posts/" + postId + "/comments/" + dataId
                NotificationDataType.POST -> "/posts/" + postId
                else -> null
            }
            return url?.let { Uri.parse(url) }
        }

    override val date: Date
        get() = created

    override var timestamp: Long = 0

    /**
     * Twenty-second maxAge, much shorter than for navigation entries.
     */
    override val maxAge: TimeValue
        get() = 20.seconds

    companion object {
        const val FIELD_ID = "id"
        const val FIELD_CREATED = "created"
    }
}
