/*
 * Declares the upload calls: images go to files/{usageType} and generic files to
 * files/attachment_file, both as multipart parts. Video is handled by fetching an UploadToken and
 * registering an upload described by RegisterFileUpload.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.client.v2.dto.RegisterFileUpload
import ch.beekeeper.sdk.core.client.v2.dto.UploadToken
import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Medium
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path

internal interface FileService {

    @Multipart
    @POST("files/{usageType}")
    fun uploadImage(@Part part: MultipartBody.Part, @Path(PATH_USAGE_TYPE) usageType: String): Call<Medium>

    @GET("files/video/upload/token")
    fun getVideoUploadToken(): Call<UploadToken>

    @POST("files/video/upload")
    fun registerUploadedVideo(@Body registerFileUpload: RegisterFileUpload): Call<Medium>

    @Multipart
    @POST("files/attachment_file")
    fun uploadFile(@Part part: MultipartBody.Part): Call<FileAttachment>

    companion object {
        private const val PATH_USAGE_TYPE = "usageType"
    }
}
