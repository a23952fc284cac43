/*
 * Realm record tracking one file download, keyed by its URL, with the download-manager id, a
 * progress percentage and an integer state taken from the companion constants. The derived flags
 * only read that state.
 */
package ch.beekeeper.sdk.core.model.local

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Suppress("ConvertSecondaryConstructorToPrimary")
open class FileDownload : RealmObject {

    @PrimaryKey
    var url: String = ""
    var fileName: String? = null
    var mimeType: String? = null

    /**
     * New records start as downloading, not initial. Only STATE_FINISHED and STATE_FAILED count as
     * terminated.
     */
    var state: Int = STATE_DOWNLOADING
    var downloadManagerId: Long = 0
    var downloadProgressPercentage: Int = 0

    val isFinished: Boolean get() = state == STATE_FINISHED
    val isFailed: Boolean get() = state == STATE_FAILED
    val isTerminated: Boolean get() = state == STATE_FINISHED || state == STATE_FAILED

    constructor()

    constructor(
        url: String,
        fileName: String,
        downloadManagerId: Long,
        mimeType: String?
    ) {
        // Leaves state at downloading and progress at zero.
        this.url = url
        this.fileName = fileName
        this.downloadManagerId = downloadManagerId
        this.mimeType = mimeType
    }

    companion object {
        const val FIELD_URL = "url"
        const val FIELD_DOWNLOAD_MANAGER_ID = "downloadManagerId"

        const val STATE_INITIAL = 0
        const val STATE_DOWNLOADING = 1
        const val STATE_FINISHED = 2
        const val STATE_FAILED = 3
    }

}
