/*
 * Uploads images and generic files from a content Uri as multipart requests through the client's
 * files API, and wraps the video upload token and video registration calls. Each upload builds a
 * request body that reopens the Uri whenever it is written. Image uploads also read just the image
 * bounds to attach a local MediumVersion to a successful Medium response. The client is injected
 * during construction, and every network call runs synchronously on the calling thread.
 */
package ch.beekeeper.sdk.ui.services.upload

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri

import androidx.annotation.WorkerThread

import ch.beekeeper.sdk.core.client.v2.BeekeeperClient
import ch.beekeeper.sdk.core.client.v2.dto.RegisterFileUpload
import ch.beekeeper.sdk.core.client.v2.dto.UploadToken
import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.MediumVersion
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.extensions.getBodyOrThrow
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies

import java.io.BufferedInputStream
import java.io.FileNotFoundException

import javax.inject.Inject

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import okio.BufferedSink

import retrofit2.Response

class FileUploadManager(private val context: Context) {

    /**
     * Set by injectDependencies in init; reading it before injection throws for a lateinit
     * property.
     */
    @Inject
    lateinit var client: BeekeeperClient

    init {
        injectDependencies(context)
    }

    @WorkerThread
    fun uploadImageSynchronously(
        file: Uri,
        mimeType: String?,
        usageType: String
    ): Response<Medium> {
        // Throws FileNotFoundException when the Uri cannot be opened, so a missing file fails
        // before any network request is made.
        val uploadWrapper = getUploadWrapper(file, mimeType)
        val fileName = FileUtils.getFileName(context, file)
        // The form field is always PARAM_FILE, and the file name falls back to DEFAULT_FILE_NAME
        // when none is found for the Uri.
        val filePart =
            MultipartBody.Part.createFormData(PARAM_FILE, fileName ?: DEFAULT_FILE_NAME, uploadWrapper.body)
        // execute() blocks, and HTTP errors still come back as a Response, so callers must check
        // isSuccessful themselves.
        return client.files.uploadImage(filePart, usageType).execute()
            .apply {
                if (isSuccessful) {
                    // The version is null only when the bounds read could not open the Uri; for a
                    // non-image, BitmapFactory leaves width and height at -1.
                    body()!!.localVersion = uploadWrapper.mediumVersion
                }
            }
    }

    @WorkerThread
    fun uploadFileSynchronously(file: Uri, mimeType: String?): Response<FileAttachment> {
        val uploadWrapper = getUploadWrapper(file, mimeType)
        val fileName = FileUtils.getFileName(context, file)
        val filePart =
            MultipartBody.Part.createFormData(PARAM_FILE, fileName ?: DEFAULT_FILE_NAME, uploadWrapper.body)
        return client.files.uploadFile(filePart).execute()
    }

    private fun getUploadWrapper(uri: Uri, mimeType: String? = null): UploadWrapper {
        // The uri is checked here, but the stream is only opened, read and closed in writeTo.
        context.contentResolver.openInputStream(uri)?.close() ?: throw FileNotFoundException()
        // contentLength is not overridden, so OkHttp treats the length as unknown (-1).
        val requestBody = object : RequestBody() {
            override fun contentType(): MediaType? {
                return MediaType.parse(mimeType ?: DEFAULT_MIME_TYPE)
            }

            override fun writeTo(sink: BufferedSink) {
                // The stream is opened anew on each write, so a repeated write reads the Uri again
                // from the start.
                val stream = context.contentResolver.openInputStream(uri) ?: throw FileNotFoundException()
                // An existing BufferedInputStream is reused; anything else is wrapped with a 200 *
                // 1024 = 204,800-byte buffer.
                val bufferedStream = stream as? BufferedInputStream ?: BufferedInputStream(stream, 200 * 1024)
                // use closes only the Uri stream; the sink stays open for OkHttp to finish the
                // request.
                bufferedStream.use {
                    it.copyTo(sink.outputStream())
                }
            }
        }

        // This opens the Uri a third time, after the existence check and separately from the
        // body's own read.
        val bitmapSize = getBitmapSize(uri, context)
        val mediumVersion = if (bitmapSize != null) {
            MediumVersion().apply {
                name = "local-upload"
                url = uri.toString()
                height = bitmapSize.outHeight
                width = bitmapSize.outWidth
            }
        } else null

        return UploadWrapper(mediumVersion, requestBody)
    }

    /**
     * Returns the options holding outWidth and outHeight, or null only when no stream can be
     * opened.
     */
    private fun getBitmapSize(uri: Uri, context: Context): BitmapFactory.Options? {
        // Only the image bounds are read, no pixel data is decoded
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        val stream = context.contentResolver.openInputStream(uri) ?: return null
        stream.use {
            BitmapFactory.decodeStream(it, null, options)
        }

        return options
    }

    /**
     * Each read of this property sends a new request and returns a fresh token.
     */
    @get:WorkerThread
    val newVideoUploadToken: UploadToken
        get() {
            return client.files.getVideoUploadToken()
                .execute().getBodyOrThrow()
        }

    @WorkerThread
    fun registerUploadedVideo(fileName: String, key: String, mediaType: String, fileSize: Long): Medium {
        return client.files.registerUploadedVideo(
            RegisterFileUpload(
                name = fileName,
                key = key,
                mediaType = mediaType,
                size = fileSize
            )
        ).execute().getBodyOrThrow()
    }

    private class UploadWrapper(internal val mediumVersion: MediumVersion?, internal val body: RequestBody)

    companion object {
        private const val PARAM_FILE = "file"
        private const val DEFAULT_FILE_NAME = "file"
        /**
         * Used for the part's content type whenever the caller passes a null mimeType.
         */
        private const val DEFAULT_MIME_TYPE = "image/jpeg"
    }
}
