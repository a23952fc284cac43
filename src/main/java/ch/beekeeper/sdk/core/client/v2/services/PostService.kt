/*
 * Declares the Retrofit calls for posts: listing and paging a stream's posts, fetching one post,
 * its likes or a stream's pending posts, creating, editing and deleting, and reporting. Like,
 * favorite and subscribe each pair a POST that turns the state on with a DELETE on the same path
 * that turns it off. Update, pin and lock all PUT to the same post URL and differ only in the body
 * type sent.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.client.v2.dto.CreatePost
import ch.beekeeper.sdk.core.client.v2.dto.EditPost
import ch.beekeeper.sdk.core.client.v2.dto.LockPost
import ch.beekeeper.sdk.core.client.v2.dto.PinPost
import ch.beekeeper.sdk.core.model.Post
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

internal interface PostService {

    @GET("streams/{$PATH_STREAM_ID}/posts")
    fun getAll(
        @Path(PATH_STREAM_ID) streamId: Int,
        @Query(QUERY_ARG_LABELS) labels: String,
        @Query(QUERY_ARG_LIMIT) limit: Int,
    ): Call<List<Post>>

    /**
     * Same endpoint as the overload above, with a before cursor added to request the page of posts
     * older than that cursor.
     */
    @GET("streams/{$PATH_STREAM_ID}/posts")
    fun getAll(
        @Path(PATH_STREAM_ID) streamId: Int,
        @Query(QUERY_ARG_LABELS) labels: String,
        @Query(QUERY_ARG_BEFORE) before: String,
        @Query(QUERY_ARG_LIMIT) limit: Int,
    ): Call<List<Post>>

    /**
     * The limit of 100 is fixed in the URL, so callers cannot change it.
     */
    @GET("posts/{$PATH_POST_ID}?limit=100")
    fun getById(@Path(PATH_POST_ID) postId: Int): Call<Post>

    @GET("posts/{$PATH_POST_ID}/likes")
    fun getLikes(@Path(PATH_POST_ID) postId: Int): Call<List<Profile>>

    /**
     * The filter is a compile-time constant spliced into the template, since annotation arguments
     * must be constants.
     */
    @GET("streams/{$PATH_STREAM_ID}/posts?filter=${QUERY_FILTER_PENDING_POSTS}")
    fun getPending(@Path(PATH_STREAM_ID) streamId: Int): Call<List<Post>>

    @POST("streams/{${PATH_STREAM_ID}}/posts")
    fun create(
        @Path(PATH_STREAM_ID) streamId: Int,
        @Body post: CreatePost,
    ): Call<Post>

    @PUT("posts/{${PATH_POST_ID}}")
    fun update(
        @Path(PATH_POST_ID) postId: Int,
        @Body post: EditPost,
    ): Call<Post>

    @PUT("posts/{$PATH_POST_ID}")
    fun pin(
        @Path(PATH_POST_ID) postId: Int,
        @Body post: PinPost,
    ): Call<Post>

    @PUT("posts/{$PATH_POST_ID}")
    fun lock(
        @Path(PATH_POST_ID) postId: Int,
        @Body post: LockPost,
    ): Call<Post>

    /**
     * Returns the raw ResponseBody rather than a parsed Post; deleteAsAdmin below does the same
     * through a POST to the kill path.
     */
    @DELETE("posts/{${PATH_POST_ID}}")
    fun delete(@Path(PATH_POST_ID) postId: Int): Call<ResponseBody>

    @POST("posts/{$PATH_POST_ID}/report")
    fun report(@Path(PATH_POST_ID) postId: Int): Call<Post>

    @POST("posts/{$PATH_POST_ID}/kill")
    fun deleteAsAdmin(@Path(PATH_POST_ID) postId: Int): Call<ResponseBody>

    @POST("posts/{${PATH_POST_ID}}/like")
    fun like(@Path(PATH_POST_ID) postId: Int): Call<Post>

    @DELETE("posts/{${PATH_POST_ID}}/like")
    fun unlike(@Path(PATH_POST_ID) postId: Int): Call<Post>

    @POST("posts/{${PATH_POST_ID}}/favorite")
    fun addFavorite(@Path(PATH_POST_ID) postId: Int): Call<Post>

    @DELETE("posts/{${PATH_POST_ID}}/favorite")
    fun deleteFavorite(@Path(PATH_POST_ID) postId: Int): Call<Post>

    @POST("posts/{${PATH_POST_ID}}/subscribe")
    fun subscribe(@Path(PATH_POST_ID) postId: Int): Call<Post>

    @DELETE("posts/{${PATH_POST_ID}}/subscribe")
    fun unsubscribe(@Path(PATH_POST_ID) postId: Int): Call<Post>

    /**
     * Both the post id and the chosen option id go in the path.
     */
    @POST("posts/{${PATH_POST_ID}}/vote/{${PATH_OPTION_ID}}")
    fun vote(
        @Path(PATH_POST_ID) postId: Int,
        @Path(PATH_OPTION_ID) optionId: Int
    ): Call<Post>

    companion object {

        private const val PATH_POST_ID = "postId"
        private const val PATH_STREAM_ID = "streamId"
        private const val PATH_OPTION_ID = "optionId"

        private const val QUERY_ARG_LABELS = "labels"
        private const val QUERY_ARG_LIMIT = "limit"
        private const val QUERY_ARG_BEFORE = "before"

        private const val QUERY_FILTER_PENDING_POSTS = "%7B%22status%22%3A%5B%22prepared%22%5D%2C%22type%22%3A%22normal%22%7D"

    }

}
