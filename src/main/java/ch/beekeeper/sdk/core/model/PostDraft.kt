/*
 * Keeps an editable post draft as a Realm object for a stream id and post id, built empty from
 * those ids or copied from a Post. Media are held as MediumWrapper entries, and the getters derive
 * plain media and upload state from them.
 */
package ch.beekeeper.sdk.core.model

import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.core.model.local.RealmString
import io.realm.RealmList
import io.realm.RealmObject

open class PostDraft() : RealmObject() {

    companion object {

        const val FIELD_ID = "id"
        const val FIELD_STREAM_ID = "streamId"
        const val FIELD_MEDIUM_WRAPPERS = "mediumWrappers"

        /**
         * Wraps each medium into a new list in the same order; an empty input gives an empty list.
         */
        private fun toMediumWrappers(media: RealmList<Medium>): RealmList<MediumWrapper> {
            val result = RealmList<MediumWrapper>()
            media.forEach { medium ->
                result.add(MediumWrapper(medium))
            }
            return result
        }
    }

    var id: Int = 0
    var streamId: Int = 0
    var title: String = ""
    var text: String = ""
    var labels: RealmList<RealmString> = RealmList()
    var mediumWrappers: RealmList<MediumWrapper> = RealmList()
    var options: RealmList<PollOption> = RealmList()
    var mentionDetails: RealmList<MentionDetail> = RealmList()

    /**
     * Builds a new list on every read and skips wrappers without a medium, so three wrappers with
     * one lacking a medium give two media.
     */
    val media: RealmList<Medium>
        get() {
            val result = RealmList<Medium>()
            mediumWrappers
                .filter { it.hasMedium }
                .forEach { mediumWrapper ->
                    result.add(mediumWrapper.medium!!)
                }
            return result
        }

    /**
     * True for a wrapper with no medium whose upload is absent or not failed; the ||
     * short-circuits, so fileUpload is only dereferenced when present.
     */
    val hasPendingOrUploadingMedia: Boolean
        get() = mediumWrappers.any { !it.hasMedium && (!it.hasFileUpload || !it.fileUpload!!.hasFailed) }

    val hasTooBigMedia: Boolean
        get() = mediumWrappers.any { it.hasFileUpload && it.fileUpload!!.isFileTooBig }

    // region Initialization

    constructor(streamId: Int, postId: Int) : this() {
        this.id = postId
        this.streamId = streamId
    }

    constructor(post: Post) : this() {
        this.id = post.id
        this.streamId = post.streamId
        // Null text or title from the post become empty strings.
        this.text = post.text ?: ""
        this.title = post.title ?: ""
        this.labels = post.labels
        this.options = post.options
        this.mentionDetails = post.mentionDetails
        this.mediumWrappers = toMediumWrappers(post.media)
    }

    // endregion
}
