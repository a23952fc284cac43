/*
 * Realm record for one file upload, keyed by a random UUID. It holds the source URI, an optional
 * processed copy, optional size limits, an integer status and error code, and the resulting
 * Medium. The secondary constructor fills identity, name, type and limits from a URI. Status,
 * sequence, progress and key keep their defaults until other code updates them. The derived flags
 * only read status, errorType and mimeType.
 */
package ch.beekeeper.sdk.core.model.local

import android.net.Uri
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.UUIDUtils
import io.realm.RealmObject
import io.realm.annotations.Index
import io.realm.annotations.PrimaryKey
import java.io.File

@Suppress("ConvertSecondaryConstructorToPrimary")
open class FileUpload : RealmObject {

    @PrimaryKey
    @get:Suppress("UNUSED")
    var id: String = ""

    var originalFileUri: String? = null

    var processedFilePath: String? = null

    var fileName: String? = null

    var mimeType: String? = null

    var maxFileSize: Long? = null

    var maxPixelSize: Int? = null

    var status: Int = STATUS_PENDING

    /**
     * Indexed so that queries filtering or sorting on FIELD_SEQUENCE avoid a full scan.
     */
    @Index
    var sequence: Int = 0

    var medium: Medium? = null

    var usageType: String? = null

    var progressPercentage: Int = 0

    var key: String? = null

    var errorType: Int = ERROR_UNSPECIFIED

    val isPreProcessing: Boolean get() = status == STATUS_PRE_PROCESSING

    /**
     * A null mimeType is checked as an empty string, so an untyped upload is not treated as a
     * video.
     */
    val isVideo: Boolean get() = FileUtils.isVideo(mimeType ?: "")

    /**
     * Requires originalFileUri to be set, which the no-argument constructor leaves null.
     */
    val originalUri: Uri get() = Uri.parse(originalFileUri)

    /**
     * Backed only by processedFilePath, so each read builds a new File, and assigning null clears
     * the stored path.
     */
    var processedFile: File?
        get() = processedFilePath?.let { File(it) }
        set(value) {
            processedFilePath = value?.path
        }

    val isFileTooBig: Boolean
        get() = errorType == ERROR_FILE_TOO_BIG

    val hasFailed
        get() = status == STATUS_FAILED

    val isOngoing: Boolean get() = status == STATUS_PENDING || status == STATUS_UPLOADING

    constructor()

    constructor(
        originalFileUri: Uri,
        mimeType: String?,
        usageType: String,
        maxFileSize: Long? = null,
        maxPixelSize: Int? = null
    ) {
        this.id = UUIDUtils.createUUID()
        this.originalFileUri = originalFileUri.toString()
        this.fileName = originalFileUri.lastPathSegment
        this.mimeType = mimeType
        this.usageType = usageType
        this.maxFileSize = maxFileSize
        this.maxPixelSize = maxPixelSize
    }

    companion object {
        const val FIELD_ID = "id"
        const val FIELD_STATUS = "status"
        const val FIELD_SEQUENCE = "sequence"

        const val STATUS_PENDING = 0
        const val STATUS_UPLOADING = 1
        const val STATUS_UPLOADED = 2
        const val STATUS_DONE = 3
        const val STATUS_FAILED = 4
        const val STATUS_CANCELED = 5
        const val STATUS_PRE_PROCESSING = 6

        const val ERROR_UNSPECIFIED = 0
        const val ERROR_FILE_TOO_BIG = 1

    }

}
