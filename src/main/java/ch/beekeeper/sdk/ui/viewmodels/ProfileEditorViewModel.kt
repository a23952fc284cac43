/*
 * Holds the state of a profile avatar upload: an upload is started from an image Uri through
 * WithImageUpload, its FileUpload is held in avatarUpload, and the getters below derive progress,
 * the new image URL and whether the avatar may be changed now.
 */
package ch.beekeeper.sdk.ui.viewmodels

import android.app.Application
import android.net.Uri

import androidx.lifecycle.MutableLiveData

import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.services.upload.FileUsageType
import ch.beekeeper.sdk.ui.utils.extensions.integer

internal class ProfileEditorViewModel(application: Application) : BaseViewModel(application), WithImageUpload {

    val avatarUpload = SingleItemWrapper<FileUpload?>()
    /**
     * Setting a different id clears uploadErrorShown, so a failure of the new upload can be
     * reported once; setting the same id again keeps the flag.
     */
    val avatarFileUploadId = object : MutableLiveData<String?>() {
        override fun setValue(value: String?) {
            if (value != this.value) uploadErrorShown = false
            super.setValue(value)
        }
    }

    var toolbarContentVisibleBefore: Boolean = true

    private var uploadErrorShown = false

    fun createProfileAvatarUpload(uri: Uri) =
            startImageUpload(uri, FileUsageType.AVATAR, context.integer(R.integer.avatar_compress_size_in_pixels))

    val isUploadInProgress get() = avatarUpload.item?.isOngoing == true
    val isAvatarChangeAllowed get() = !isUploadInProgress && toolbarContentVisibleBefore
    val newAvatarUrl get() = avatarUpload.item?.medium?.url
    val didAvatarChange get() = newAvatarUrl != null

    fun checkForAvatarUploadError(): Boolean {
        val upload = avatarUpload.item
        if (upload?.hasFailed == true && !uploadErrorShown) {
            // Clearing the item and setting the flag make a failed upload return true only once.
            avatarUpload.setData(null)
            uploadErrorShown = true
            return true
        }
        return false
    }
}
