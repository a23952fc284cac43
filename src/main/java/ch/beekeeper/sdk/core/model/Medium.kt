/*
 * Realm-persisted image or video with processing status, dimensions, optional duration, server
 * versions, thumbnails, a local version and upload progress. The is* getters compare status and
 * usageType against the companion constants. isVideo then decides whether thumbnails or versions
 * serve as the image source and what the fallback version holds.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.utils.FileUtils
import com.google.gson.annotations.SerializedName
import io.realm.RealmList
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Medium : RealmObject {

    companion object {

        const val STATUS_READY = "ready"
        const val STATUS_PENDING = "pending"
        const val STATUS_ERROR = "error"
        const val USAGE_TYPE_IMAGE = "attachment_image"
        const val USAGE_TYPE_VIDEO = "attachment_video"
        const val FIELD_ID = "id"
        private const val VERSION_ORIGINAL = "original"

    }

    @PrimaryKey
    var id: Int = 0

    var url: String = ""
    var width: Int = 0
    var height: Int = 0
    var duration: Long? = null

    @SerializedName("media_type")
    var mediaType: String? = ""

    @SerializedName("usage_type")
    var usageType: String = ""

    var status: String = ""
    var versions: RealmList<MediumVersion>? = null
    var thumbnails: RealmList<MediumVersion>? = null
    var localVersion: MediumVersion? = null
    var progress: MediumProgress? = null

    @Suppress("unused")
    constructor() {
        this.mediaType = "image/jpeg"
        this.usageType = USAGE_TYPE_IMAGE
        this.status = ""
        this.url = ""
        this.mediaType = "image/jpeg"
        this.usageType = USAGE_TYPE_IMAGE
        this.status = ""
    }

    /**
     * Builds an image medium, with media type image/jpeg and usage type attachment_image; id stays
     * 0 and status stays empty.
     */
    constructor(url: String, width: Int, height: Int) {
        this.mediaType = "image/jpeg"
        this.usageType = USAGE_TYPE_IMAGE
        this.status = ""
        this.url = ""
        this.mediaType = "image/jpeg"
        this.usageType = USAGE_TYPE_IMAGE
        this.status = ""
        this.url = url
        this.height = height
        this.width = width
    }

    val isReady get() = status == STATUS_READY
    val isError get() = status == STATUS_ERROR
    val isPending get() = status == STATUS_PENDING
    /**
     * True if usageType matches or FileUtils accepts the media type; a null mediaType is checked
     * as an empty string.
     */
    val isImage get() = usageType == USAGE_TYPE_IMAGE || FileUtils.isImage(mediaType ?: "")
    val isVideo get() = usageType == USAGE_TYPE_VIDEO || FileUtils.isVideo(mediaType ?: "")

    val thumbnailUrl
        get() = if (isVideo) {
            // Null when the thumbnail list is null or empty, so a video with no thumbnails has no
            // thumbnail url.
            val thumbnail = thumbnails?.getOrNull(0)
            thumbnail?.url
        }
        else url


    /**
     * Never null: a missing list gives an empty list.
     */
    val imageVersions
        get() = (if (isVideo) thumbnails
        else versions)
        ?: emptyList<MediumVersion>()

    /**
     * Fallback "original" version: for a video it has an empty url and 0 sizes, since url is not
     * an image; otherwise it wraps url with height and width.
     */
    val thumbnailNullVersion
        get() = if (isVideo) MediumVersion("", VERSION_ORIGINAL, 0, 0)
        else MediumVersion(url, VERSION_ORIGINAL, height, width)
}
