/*
 * Declares the Retrofit endpoints for a post's comments: listing, creating, editing, deleting,
 * liking, reporting and listing likers. The @Path names in the companion must match the braces in
 * each URL, or Retrofit rejects the method.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.client.v2.dto.CreateComment
import ch.beekeeper.sdk.core.client.v2.dto.EditComment
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Profile
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface CommentService {

    @GET("posts/{postId}/comments")
    fun getAll(@Path(PATH_POST_ID) postId: Int, @Query(QUERY_ARG_LIMIT) limit: Int): Call<List<Comment>>

    @GET("comments/{commentId}/likes")
    fun getLikes(@Path(PATH_COMMENT_ID) commentId: Int): Call<List<Profile>>

    @POST("posts/{postId}/comments")
    fun create(@Path(PATH_POST_ID) postId: Int, @Body comment: CreateComment): Call<Comment>

    /**
     * like and unlike share one URL, and only the HTTP verb, POST or DELETE, tells them apart.
     */
    @POST("comments/{commentId}/like")
    fun like(@Path(PATH_COMMENT_ID) commentId: Int): Call<Comment>

    @DELETE("comments/{commentId}/like")
    fun unlike(@Path(PATH_COMMENT_ID) commentId: Int): Call<Comment>

    @POST("comments/{commentId}/report")
    fun report(@Path(PATH_COMMENT_ID) commentId: Int): Call<Comment>

    /**
     * Both deletions return the raw ResponseBody, not a Comment. The admin one posts to kill
     * instead of using DELETE.
     */
    @POST("comments/{commentId}/kill")
    fun deleteAsAdmin(@Path(PATH_COMMENT_ID) commentId: Int): Call<ResponseBody>

    @DELETE("comments/{commentId}")
    fun delete(@Path(PATH_COMMENT_ID) commentId: Int): Call<ResponseBody>

    @PUT("comments/{commentId}")
    fun update(@Path(PATH_COMMENT_ID) commentId: Int, @Body comment: EditComment): Call<Comment>

    companion object {
        private const val PATH_COMMENT_ID = "commentId"
        private const val PATH_POST_ID = "postId"
        private const val QUERY_ARG_LIMIT = "limit"
    }
}
