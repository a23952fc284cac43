package ch.beekeeper.sdk.ui.viewmodels

import android.net.Uri

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.ui.services.upload.FileUploadService
import ch.beekeeper.sdk.ui.services.upload.FileUsageType

import org.jdeferred.DoneFilter
import org.jdeferred.Promise

internal interface WithImageUpload : ViewModel {

    /**
     * Creates a FileUpload object for the selected image, persists it and returns a promise that will be resolved
     * (if successful) with the FileUpload's id once the persist operation finished.
     * This FileUpload object can then be used to obtain a LiveData-wrapped observer that will report about the upload progress.
     * Reads the MimeType from the original file, falling back to the usage type's default
     */
    fun startImageUpload(uri: Uri, usageType: FileUsageType, maxPixelSize: Int): Promise<String, BeekeeperServiceException, Unit> {
        val mimeType = FileUtils.getMimeType(uri, context.contentResolver) ?: usageType.defaultMimeType
        val fileUpload = FileUpload(uri, mimeType, usageType.type, maxPixelSize = maxPixelSize)
        // The service starts only after the commit succeeds; a failed commit rejects the returned
        // promise and starts no service.
        return realmTransactionHandler.commit { Repository.persistFileUpload(it, fileUpload) }
                //start the upload service without waiting for it
                .done { FileUploadService.start(context) }
                .then(DoneFilter { fileUpload.id })
    }

    /**
     * Returns a data wrapper around the FileUpload object with the given id
     */
    fun getFileUploadData(id: String): SingleItemData<FileUpload?> =
            RealmResultsSingleItemData(persistedRealm.where(FileUpload::class.java).equalTo("id", id).findAllAsync())

}
