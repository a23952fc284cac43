/*
 * Declares Retrofit calls that fetch a translation of a post or of a comment into a target
 * language. Both put the item id in the path and the language in the language query, and each
 * parses into its own translation type.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.CommentTranslation
import ch.beekeeper.sdk.core.model.PostTranslation
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface TranslationService {

    @GET("translations/post/{$PATH_POST_ID}")
    fun getPostTranslation(
        @Path(PATH_POST_ID) postId: Int,
        @Query(QUERY_ARG_LANGUAGE) targetLanguage: String,
    ): Call<PostTranslation>

    @GET("translations/comment/{$PATH_COMMENT_ID}")
    fun getCommentTranslation(
        @Path(PATH_COMMENT_ID) commentId: Int,
        @Query(QUERY_ARG_LANGUAGE) targetLanguage: String,
    ): Call<CommentTranslation>

    companion object {

        private const val QUERY_ARG_LANGUAGE = "language"

        private const val PATH_POST_ID = "postId"
        private const val PATH_COMMENT_ID = "commentId"

    }
}
