package ch.beekeeper.sdk.ui.viewmodels

import android.app.Application
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.services.upload.FileUsageType
import ch.beekeeper.sdk.ui.utils.extensions.integer

import org.jdeferred.Promise

/**
 * A new picture for an existing group: its upload state, a one-shot flag that reports each failed
 * upload only once, and the finished upload's medium, handed out once so the group is changed once.
 */
internal class GroupConversationDetailsViewModel(application: Application) : BaseViewModel(application), WithImageUpload {

    val avatarUpload = SingleItemWrapper<FileUpload?>()
    val avatarFileUploadId = object : MutableLiveData<String?>() {
        override fun setValue(value: String?) {
            // A different id clears the flag, so a failure of the new upload is reported again.
            if (value != this.value) uploadErrorShown = false
            super.setValue(value)
        }
    }

    private var uploadErrorShown = false

    /**
     * Id of the upload whose medium checkForNewAvatar() has already returned.
     */
    private var handledUploadId: String? = null

    fun createGroupChatAvatarUpload(uri: Uri): Promise<String, BeekeeperServiceException, Unit> =
            startImageUpload(uri, FileUsageType.CHAT_GROUP_IMAGE, context.integer(R.integer.avatar_compress_size_in_pixels))

    val isUploadInProgress get() = avatarUpload.item?.isOngoing == true

    /**
     * Returns true once per failure and clears the wrapped upload, so later calls return false.
     */
    fun checkForAvatarUploadError(): Boolean {
        val upload = avatarUpload.item
        if (upload?.hasFailed == true && !uploadErrorShown) {
            avatarUpload.setData(null)
            uploadErrorShown = true
            return true
        }
        return false
    }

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
