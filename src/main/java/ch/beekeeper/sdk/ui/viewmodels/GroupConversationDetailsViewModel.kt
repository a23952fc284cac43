package ch.beekeeper.sdk.ui.viewmodels

import android.app.Application

import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.local.FileUpload

/**
 * A new picture for an existing group: the upload of a group being created, plus the finished
 * upload's medium, handed out once so the group is changed once.
 */
internal class GroupConversationDetailsViewModel(application: Application) : GroupConversationCreateViewModel(application) {

    /**
     * Id of the upload whose medium checkForNewAvatar() has already returned.
     */
    private var handledUploadId: String? = null

    /**
     * Returns the medium of a finished upload the first time it is asked for, and null otherwise.
     */
    fun checkForNewAvatar(): Medium? {
        val upload = avatarUpload.item ?: return null
        if (upload.status != FileUpload.STATUS_DONE || upload.id == handledUploadId) {
            return null
        }
        handledUploadId = upload.id
        return upload.medium
    }
}
