/*
 * Reflects upload-service lifecycle broadcasts in the Realm FileUpload record whose id equals the
 * upload ID. Each callback commits its own transaction through RealmTransactionHandler. If no
 * record matches the ID, the lookup returns null and nothing is written. A completed upload stores
 * the key parsed from the response and calls FileUploadService.start. Error and cancel broadcasts
 * only change the status.
 */
package ch.beekeeper.sdk.ui.services.upload

import android.content.Context

import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.core.utils.extensions.logException

import io.realm.Realm

import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.UploadInfo
import net.gotev.uploadservice.UploadServiceBroadcastReceiver

class UploadStatusBroadcastReceiver : UploadServiceBroadcastReceiver() {

    override fun onProgress(context: Context, uploadInfo: UploadInfo) {
        RealmTransactionHandler(context).commit { realm ->
            getFileUpload(realm, uploadInfo.uploadId)?.apply {
                progressPercentage = uploadInfo.progressPercent
            }
        }
    }

    override fun onCompleted(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse) {
        try {
            // The parse runs before the transaction opens, so bad XML leaves the record unchanged
            // until the catch block sets the failed status.
            val key = S3ResponseParser.getKeyFromResponse(serverResponse.bodyAsString)
            RealmTransactionHandler(context).commit { realm ->
                getFileUpload(realm, uploadInfo.uploadId)?.apply {
                    this.key = key
                    status = FileUpload.STATUS_UPLOADED
                }
            }
            FileUploadService.start(context)
        } catch (exception: Exception) {
            // Any exception from parsing, committing or FileUploadService.start sets
            // STATUS_FAILED. That includes the case where the record was already marked uploaded
            // by the commit above.
            logException(exception)
            updateStatus(context, uploadInfo.uploadId, FileUpload.STATUS_FAILED)
        }
    }

    override fun onError(context: Context, uploadInfo: UploadInfo, serverResponse: ServerResponse?, exception: Exception?) {
        updateStatus(context, uploadInfo.uploadId, FileUpload.STATUS_FAILED)
    }

    override fun onCancelled(context: Context, uploadInfo: UploadInfo) {
        updateStatus(context, uploadInfo.uploadId, FileUpload.STATUS_CANCELED)
    }

    private fun updateStatus(context: Context, id: String, status: Int) {
        RealmTransactionHandler(context).commit { realm ->
            getFileUpload(realm, id)?.apply {
                this.status = status
            }
        }
    }

    /**
     * Returns the first FileUpload whose "id" field equals the upload ID, or null if none matches.
     */
    private fun getFileUpload(realm: Realm, id: String): FileUpload? {
        return realm
            .where(FileUpload::class.java)
            .equalTo("id", id)
            .findFirst()
    }
}
