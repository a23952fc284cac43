/*
 * Runs queued FileUpload records from Realm through their upload steps. The processor selects
 * pending, uploaded and canceled records in sequence order and handles each by media kind and
 * status. Images are optionally resized, uploaded synchronously, and the resulting Medium is
 * stored. Videos are first handed to a background multipart upload; a record later seen with
 * uploaded status is registered, stored and announced with a notification. Canceled records have
 * their upload stopped and their processed file removed, and every failure is caught in process,
 * which records a failed status with an error type.
 */
package ch.beekeeper.sdk.ui.services.upload

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri

import androidx.core.app.NotificationCompat

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.database.RealmUtils
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.PostDraft
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.core.model.local.MediumWrapper
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.compressors.Compressor
import ch.beekeeper.sdk.core.utils.compressors.ImageCompressor
import ch.beekeeper.sdk.core.utils.extensions.executeSafeTransaction
import ch.beekeeper.sdk.core.utils.extensions.getBodyOrThrow
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.services.BackgroundRealmService
import ch.beekeeper.sdk.ui.utils.IntentUtils
import ch.beekeeper.sdk.ui.utils.extensions.color

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.io.File
import java.io.IOException

import net.gotev.uploadservice.MultipartUploadRequest
import net.gotev.uploadservice.UploadNotificationConfig
import net.gotev.uploadservice.UploadService

class FileUploadService :
  BackgroundRealmService<FileUpload>(FileUploadService::class.java.simpleName) {

  override fun createProcessor(context: Context): BackgroundProcessor<FileUpload> =
    FileUploadProcessor(context)

  /**
   * Each status change is written in its own transaction before the slower work that follows it
   * starts.
   */
  internal class FileUploadProcessor(private val context: Context) : BackgroundProcessor<FileUpload> {

    private val uploadManager =  FileUploadManager(context)

    // Records that are uploading, done or failed are not selected; ascending sequence keeps the
    // queue order.
    override fun getItemsToProcess(realm: Realm): RealmResults<FileUpload> {
      return realm.where(FileUpload::class.java)
        // pending
        .equalTo("status", FileUpload.STATUS_PENDING)
        .or()
        // video uploaded, waiting to be registered
        .equalTo("status", FileUpload.STATUS_UPLOADED)
        .or()
        // Canceled uploads are processed too, so that their processed file gets cleaned up.
        .equalTo("status", FileUpload.STATUS_CANCELED)
        .sort("sequence", Sort.ASCENDING)
        .findAll()
    }

    // Returns true on success and false after any failure. Video records go to processVideo
    // whatever their status, so only non-video canceled records reach the cancel branch.
    override fun process(realm: Realm, item: FileUpload): Boolean {
      try {
        if (item.isVideo) {
          processVideo(realm, item)
        } else if (item.status == FileUpload.STATUS_CANCELED) {
          // canceled
          cleanupCanceled(realm, item)
        } else {
          processImage(realm, item)
        }
        return true
      } catch (e: FileTooBigException) {
        // error type: file too large
        markAsFailed(realm, item, FileUpload.ERROR_FILE_TOO_BIG)
      } catch (e: IOException) { // No access to the file for any reason
        markAsFailed(realm, item, FileUpload.ERROR_UNSPECIFIED)
      } catch (e: BeekeeperServiceException) {
        // We failed to create token or register uploaded video
        markAsFailed(realm, item, FileUpload.ERROR_UNSPECIFIED)
      } catch (e: Compressor.CompressionException) {
        // Something went wrong with resizing the image
        markAsFailed(realm, item, FileUpload.ERROR_UNSPECIFIED)
      } catch (e: Exception) {
        // Any other exception, such as a null key during registration or an unexpected video
        // status, is logged first; the specific catches above are not logged.
        logException(e)
        markAsFailed(realm, item, FileUpload.ERROR_UNSPECIFIED)
      }

      // Reached only on failure, so a resized copy left by whichever step threw is removed.
      deleteFileIfExists(item.processedFile)
      return false
    }

    // Video work takes two passes: a pending record starts the background upload, and a record
    // seen with uploaded status is registered and announced.
    private fun processVideo(realm: Realm, fileUpload: FileUpload) {
      when (fileUpload.status) {
        // pending
        FileUpload.STATUS_PENDING -> processVideoUpload(realm, fileUpload)
        // video uploaded
        FileUpload.STATUS_UPLOADED -> {
          registerUploadedVideo(realm, fileUpload)
          showUploadedVideoNotification(realm, fileUpload)
        }
        // canceled
        FileUpload.STATUS_CANCELED -> cleanupCanceled(realm, fileUpload)
        else -> throw IllegalStateException("Unexpected status: ${fileUpload.status}")
      }
    }

    private fun processVideoUpload(realm: Realm, fileUpload: FileUpload) {
      // processing
      updateFileUploadStatus(realm, fileUpload, FileUpload.STATUS_UPLOADING)

      // The size check runs before any network work. For example, a 120,000,000-byte file with a
      // limit of 100,000,000 throws FileTooBigException, which process records as
      // ERROR_FILE_TOO_BIG; a null limit skips the check.
      val maxFileSize = fileUpload.maxFileSize
      if (maxFileSize != null) {
        val fileSize = getFileSize(fileUpload)
        if (fileSize > maxFileSize) {
          throw FileTooBigException()
        }
      }

      val token = uploadManager.newVideoUploadToken
      val config = UploadNotificationConfig()
        .setTitleForAllStatuses(context.getString(R.string.message_uploading_video))
        .setClearOnActionForAllStatuses(true)
        .setRingToneEnabled(false)
        .setClickIntentForAllStatuses(getClickIntent(realm, fileUpload))

      // Only the completed notification clears itself automatically.
      with(config.completed) {
        autoClear = true
      }

      val filePath = getFilePathForUpload(fileUpload)

      // The record id doubles as the upload id, which lets cleanupCanceled stop this same upload.
      // startUpload only queues the transfer, so this method returns while the file is still being
      // sent.
      MultipartUploadRequest(context, fileUpload.id, token.uploadUrl)
        .apply {
          // The token's form fields are added as parameters ahead of the file part.
          for (formData in token.formData) {
            addParameter(formData.name, formData.value)
          }

          setUtf8Charset()

          addFileToUpload(
            filePath,
            "file",
            fileUpload.fileName,
            fileUpload.mimeType
          )

          setNotificationConfig(config)
          setMaxRetries(MAX_RETRIES)
          startUpload()
        }
    }

    // Opens the composer for the draft whose medium wrappers link to this upload. Returns null
    // when no draft refers to it, which leaves the notification without a click action. With
    // request code 0 and FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras
    // replaced.
    private fun getClickIntent(realm: Realm, fileUpload: FileUpload): PendingIntent? {
      val postDraft = realm.where(PostDraft::class.java)
        .equalTo(
          RealmUtils.linkedFields("mediumWrappers", "fileUpload", "id"),
          fileUpload.id,
        )
        .findFirst()
        ?: return null

      val intent = IntentUtils.createComposerIntent(context, postDraft.streamId, postDraft.id)
      val requestCode = 0
      val flags = PendingIntent.FLAG_UPDATE_CURRENT
      return PendingIntent.getActivity(context.applicationContext, requestCode, intent, flags)
    }

    private fun getFileSize(fileUpload: FileUpload): Long {
      // File.length is 0 for a missing or empty file, so zero falls back to the size read from the
      // original URI.
      return fileUpload.processedFile?.length()?.takeIf { it != 0L }
        ?: FileUtils.getSize(context, fileUpload.originalUri)
    }

    private fun registerUploadedVideo(realm: Realm, fileUpload: FileUpload) {
      try {
        // A missing name or type falls back to a generic default. A null key throws, and process
        // then logs the error and marks the record as failed.
        val medium = uploadManager.registerUploadedVideo(
          fileName = fileUpload.fileName ?: "file",
          key = fileUpload.key!!,
          mediaType = fileUpload.mimeType ?: "application/octet-stream",
          fileSize = getFileSize(fileUpload),
        )

        copyMediumToRealm(realm, fileUpload, medium)
      } finally {
        // The local copy is deleted whether registration succeeds or fails.
        deleteFileIfExists(fileUpload.processedFile)
      }
    }

    private fun copyMediumToRealm(realm: Realm, fileUpload: FileUpload, medium: Medium) {
      // The medium, the done status and the wrapper link are committed together in one
      // transaction.
      realm.executeSafeTransaction {
        fileUpload.medium = it.copyToRealm(medium)
        // finished
        fileUpload.status = FileUpload.STATUS_DONE

        // If no MediumWrapper links to this upload, only the upload record is updated.
        it.where(MediumWrapper::class.java)
          .equalTo(RealmUtils.linkedFields("fileUpload", "id"), fileUpload.id)
          .findFirst()
          ?.let {
            it.medium = fileUpload.medium
          }
      }
    }

    // A single fixed id means each new notice replaces the previous one and clearNotifications can
    // remove it. The light blinks 500 ms on and 2000 ms off.
    private fun showUploadedVideoNotification(realm: Realm, fileUpload: FileUpload) {
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      val notification = NotificationCompat.Builder(context, "other")
          .setChannelId("other")
          .setAutoCancel(true)
          .setContentIntent(getClickIntent(realm, fileUpload))
          .setContentTitle(context.getString(R.string.message_video_uploaded))
          .setContentText(context.getString(R.string.message_video_uploaded_instructions))
          .setSmallIcon(R.drawable.beekeeper_ic_action_done)
          .setColor(Color.BLACK)
          .setLights(context.color(R.color.main), 500, 2000)
          .build()

      notificationManager.notify(NOTIFICATION_ID, notification)
    }

    private fun processImage(realm: Realm, fileUpload: FileUpload) {
      // processing
      updateFileUploadStatus(realm, fileUpload, FileUpload.STATUS_UPLOADING)

      // A null maxPixelSize uploads the original unchanged; otherwise a resized copy is uploaded.
      val maxImageSize = fileUpload.maxPixelSize
      try {
        // The MIME type comes from the original URI, even when the resized copy is the one
        // uploaded.
        val mimeType = FileUtils.getMimeType(fileUpload.originalUri, context.contentResolver)

        val result = if (maxImageSize != null) {
          logDebug("Trying to resize image to $maxImageSize pixels before upload")
          val processedFile = ImageCompressor(context)
            .processSynchronously(fileUpload.originalUri, maxImageSize)
          // The copy is recorded before the upload, so process can still find and delete it if the
          // upload throws.
          setProcessedFile(realm, fileUpload, processedFile)

          uploadManager.uploadImageSynchronously(
            file = Uri.fromFile(processedFile),
            mimeType = mimeType,
            usageType = fileUpload.usageType ?: FileUsageType.ATTACHMENT_IMAGE.type,
          )
        } else {
          logDebug("Skipping image resizing before upload")

          uploadManager.uploadImageSynchronously(
            file = fileUpload.originalUri,
            mimeType = mimeType,
            usageType = fileUpload.usageType ?: FileUsageType.ATTACHMENT_IMAGE.type,
          )
        }
        copyMediumToRealm(realm, fileUpload, result.getBodyOrThrow())
      } finally {
        // The resized copy is deleted on success as well as on failure, while the record still
        // holds its path.
        deleteFileIfExists(fileUpload.processedFile)
      }
    }

    private fun updateFileUploadStatus(realm: Realm, fileUpload: FileUpload, status: Int) {
      realm.executeSafeTransaction {
        fileUpload.status = status
      }
    }

    // The error type is stored with the failed status, so a too-large file can be told apart from
    // other errors.
    private fun markAsFailed(realm: Realm, fileUpload: FileUpload, errorType: Int) {
      realm.executeSafeTransaction {
        // failed
        fileUpload.status = FileUpload.STATUS_FAILED
        fileUpload.errorType = errorType
      }
    }

    private fun setProcessedFile(realm: Realm, fileUpload: FileUpload, file: File) {
      realm.executeSafeTransaction {
        fileUpload.processedFile = file
      }
    }

    // The record ends in failed status, which keeps it out of getItemsToProcess from then on.
    private fun cleanupCanceled(realm: Realm, fileUpload: FileUpload) {
      // Stops the upload in case it is still running
      UploadService.stopUpload(fileUpload.id)

      deleteFileIfExists(fileUpload.processedFile)
      // failed
      updateFileUploadStatus(realm, fileUpload, FileUpload.STATUS_FAILED)
    }

    // Null is ignored, and the Boolean returned by delete is discarded.
    private fun deleteFileIfExists(file: File?) {
      file?.run { delete() }
    }

    companion object {

      private const val MAX_RETRIES = 3

      private const val SCHEME_FILE = "file"
      private const val SCHEME_CONTENT = "content"

      /**
       * The processed copy is preferred. A file URI is passed as its plain path and a content URI
       * as its full string; any other scheme throws an IOException, which process records as
       * ERROR_UNSPECIFIED.
       */
      private fun getFilePathForUpload(fileUpload: FileUpload): String {
        fileUpload.processedFile?.let {
          return it.absolutePath
        }

        return when (fileUpload.originalUri.scheme) {
          SCHEME_FILE -> fileUpload.originalUri.path!!
          SCHEME_CONTENT -> fileUpload.originalUri.toString()
          else -> throw IOException("Unsupported scheme: ${fileUpload.originalUri.scheme}")
        }
      }
    }
  }

  /**
   * Thrown only when a video exceeds its size limit.
   */
  private class FileTooBigException : RuntimeException()

  companion object {

    private const val NOTIFICATION_ID = 51

    /**
     * A failure to start the service is logged rather than thrown to the caller.
     */
    fun start(context: Context) {
      try {
        context.startService(Intent(context, FileUploadService::class.java))
      } catch (e: Throwable) {
        Logging.exception(javaClass.name, e)
      }
    }

    fun clearNotifications(context: Context) {
      val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
      notificationManager.cancel(NOTIFICATION_ID)
    }
  }
}
