package ch.beekeeper.sdk.ui.viewmodels

import android.app.Application
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.services.upload.FileUsageType
import ch.beekeeper.sdk.ui.utils.extensions.integer

import org.jdeferred.Promise

/**
 * The picture of a group that is being created: its upload state, and a one-shot flag that reports
 * each failed upload only once.
 */
internal open class GroupConversationCreateViewModel(application: Application) : BaseViewModel(application), WithImageUpload {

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
     * Group pictures are shown as avatars, so they are scaled like avatars.
     */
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
}
