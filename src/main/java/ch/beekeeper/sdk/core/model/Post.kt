/*
 * Realm-stored post model whose fields Gson fills from JSON keys given by @SerializedName, holding
 * lists of links, media, files, poll options, labels and mention details. Most members are plain
 * fields. A few getters derive state from them: publication from status, newness from id, and the
 * favorite flag from digest. transform() must run after labels are set, because lowerCaseLabels is
 * only recomputed there.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.interfaces.HasDate
import ch.beekeeper.sdk.core.model.interfaces.Transformable
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import ch.beekeeper.sdk.core.model.local.RealmString
import ch.beekeeper.sdk.core.utils.MediumUtil
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey
import me.sargunvohra.lib.ktunits.TimeValue
import me.sargunvohra.lib.ktunits.seconds
import java.util.Date
import java.util.Locale

open class Post : RealmObject(), Updatable, HasDate, Transformable {

    @Ignore
    var comments: RealmList<Comment>? = null

    /**
     * The default 0 equals ID_NEW_POST, so a freshly constructed post reports isNew until a real
     * id is assigned.
     */
    @PrimaryKey
    var id: Int = 0

    var links: RealmList<Link> = RealmList()

    var media: RealmList<Medium> = RealmList()

    var files: RealmList<FileAttachment> = RealmList()

    var options: RealmList<PollOption> = RealmList()

    var labels: RealmList<RealmString> = RealmList()

    @SerializedName("mention_details")
    var mentionDetails: RealmList<MentionDetail> = RealmList()

    @SerializedName("user_id")
    var userId: String? = null

    @SerializedName("streamid")
    var streamId: Int = 0

    var digest: Int = 0

    @SerializedName("display_name")
    var displayName: String = ""

    @SerializedName("display_name_extension")
    var displayNameExtension: String? = ""

    var profile: String? = ""
    var avatar: String? = null
    var name: String = ""
    var title: String? = ""
    var text: String? = ""
    override var timestamp: Long = 0

    @SerializedName("language_information")
    var languageInformation: LanguageInformation? = null

    var edited: Date? = null

    var created: Date = Date()

    @SerializedName("liked_by_user")
    var isLikedByUser: Boolean = false

    @SerializedName("reported_by_user")
    var isReportedByUser: Boolean = false

    @SerializedName("posted_by_user")
    var isPostedByUser: Boolean = false

    @SerializedName("subscribed_by_user")
    var isSubscribedByUser: Boolean = false


    @SerializedName("reportable")
    var isReportable: Boolean = true

    @SerializedName("like_count")
    var likeCount: Int = 0

    @SerializedName("comment_count")
    var commentCount: Int = 0

    @SerializedName("locked")
    var isLocked: Boolean = false

    @SerializedName("sticky")
    var isSticky: Boolean = false

    @SerializedName("voted")
    var isVoted: Boolean = false

    @SerializedName("vote_count")
    var voteCount: Int = 0

    var status: String? = null

    @SerializedName("state_id")
    var stateId: String? = null

    @SerializedName("scheduled_at")
    var scheduledAt: Date? = null

    /**
     * Lower-cased labels joined by [LABEL_SEPARATOR], with a separator at both ends; filled in [transform].
     */
    var lowerCaseLabels: String = ""

    /**
     * A null or any other status string gives false.
     */
    val isPublished get() = (status == STATUS_PUBLISHED)

    val isNew: Boolean
        get() = (id == ID_NEW_POST)

    fun containsFailedMedia(): Boolean = MediumUtil.containsFailedMedia(media)

    /**
     * Backed by digest: 1 reads as favorite and any other value as not, while the setter writes
     * only 1 or 0.
     */
    var isFavorite: Boolean
        get() {
            return digest == 1
        }
        set(favorite) {
            digest = if (favorite) 1 else 0
        }

    /**
     * Reports the creation time, not edited or timestamp.
     */
    override val date: Date get() = created

    override val maxAge: TimeValue get() = 10.seconds

    override fun transform() {
        // For labels ["News", "HR"] this gives ",news,hr,", and an empty list gives ",,"; wrapping
        // every label in separators lets a search for ",hr," match only a whole label. Locale.US
        // keeps lowercasing independent of the device locale.
        lowerCaseLabels = "$LABEL_SEPARATOR${labels.joinToString(LABEL_SEPARATOR) { it.string.lowercase(Locale.US) }}$LABEL_SEPARATOR"
    }

    companion object {
        /**
         * These strings must equal the property names, so renaming a property needs its constant
         * changed too.
         */
        const val FIELD_ID = "id"
        const val FIELD_STREAM_ID = "streamId"
        const val FIELD_STATUS = "status"
        const val FIELD_CREATED = "created"
        const val FIELD_STICKY = "isSticky"
        const val FIELD_LOWER_CASE_LABELS = "lowerCaseLabels"
        const val LABEL_SEPARATOR = ","
        const val STATUS_PUBLISHED = "published"
        const val STATUS_PREPARED = "prepared"
        private const val ID_NEW_POST = 0
    }

}
