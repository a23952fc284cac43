/*
 * Realm record wrapping either a finished Medium or an in-flight FileUpload, and derives one
 * display State from whichever is valid. A valid Medium takes priority and decides readiness.
 * Otherwise the upload's status decides uploading, pre-processing or failure, split by whether the
 * content is a video.
 */
package ch.beekeeper.sdk.core.model.local

import ch.beekeeper.sdk.core.model.Medium
import io.realm.RealmObject

@Suppress("ConvertSecondaryConstructorToPrimary")
open class MediumWrapper : RealmObject {

    var medium: Medium? = null
    var fileUpload: FileUpload? = null

    constructor()

    constructor(medium: Medium) {
        this.medium = medium
    }

    constructor(fileUpload: FileUpload) {
        this.fileUpload = fileUpload
    }

    /**
     * Without a valid medium this reads fileUpload, so fileUpload must be non-null then or the
     * call throws.
     */
    fun isVideo(): Boolean = if (hasMedium) medium!!.isVideo else fileUpload!!.isVideo

    /**
     * Example: a video upload with STATUS_FAILED and no valid medium gives FAILED_VIDEO. Once the
     * medium is valid and neither pending nor in error, it gives READY_VIDEO.
     */
    val state: State get() = when {
            isVideo() -> when {
                !hasMedium -> when {
                    hasFileUpload && fileUpload?.hasFailed == true -> State.FAILED_VIDEO
                    hasFileUpload && fileUpload?.isPreProcessing == true -> State.PRE_PROCESSING_VIDEO
                    else -> State.UPLOADING_VIDEO
                }
                medium?.isPending == true -> State.PENDING_VIDEO
                medium?.isError == true -> State.FAILED_VIDEO
                else -> State.READY_VIDEO
            }
            hasMedium -> State.READY_IMAGE
            fileUpload?.hasFailed == true -> State.FAILED_IMAGE
            else -> State.UPLOADING_IMAGE
        }

    val isInFinalState: Boolean get() = when (state) {
        State.READY_VIDEO, State.READY_IMAGE, State.FAILED_VIDEO, State.FAILED_IMAGE -> true
        else -> false
    }

    val hasMedium: Boolean get() = medium?.isValid == true
    val hasFileUpload: Boolean get() = fileUpload?.isValid == true

    enum class State {
        UPLOADING_IMAGE,
        READY_IMAGE,
        UPLOADING_VIDEO,
        PENDING_VIDEO,
        READY_VIDEO,
        FAILED_VIDEO,
        FAILED_IMAGE,
        PRE_PROCESSING_VIDEO
    }

    companion object {
        const val FIELD_FILE_UPLOAD = "fileUpload"
    }

}
