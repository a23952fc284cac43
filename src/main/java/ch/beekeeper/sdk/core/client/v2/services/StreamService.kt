/*
 * Declares Retrofit calls to list streams, fetch one by id, suggest labels for a stream from a
 * query text, and subscribe or unsubscribe. Subscribing and unsubscribing use the same path, told
 * apart only by POST versus DELETE, and both return a Stream.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.model.Suggestion
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface StreamService {

    @GET("streams")
    fun getAll(): Call<List<Stream>>

    @GET("streams/{${PATH_STREAM_ID}}")
    fun getById(@Path(PATH_STREAM_ID) streamId: Int): Call<Stream>

    /**
     * query is non-null here, so the q parameter is always sent.
     */
    @GET("streams/{$PATH_STREAM_ID}/labels/suggest")
    fun getLabelSuggestions(
        @Path(PATH_STREAM_ID) streamId: Int,
        @Query(QUERY_ARG_SUGGEST_QUERY) query: String,
    ): Call<List<Suggestion>>

    @POST("streams/{${PATH_STREAM_ID}}/subscribe")
    fun subscribe(@Path(PATH_STREAM_ID) streamId: Int): Call<Stream>

    @DELETE("streams/{${PATH_STREAM_ID}}/subscribe")
    fun unsubscribe(@Path(PATH_STREAM_ID) streamId: Int): Call<Stream>

    companion object {

        private const val PATH_STREAM_ID = "streamId"

        private const val QUERY_ARG_SUGGEST_QUERY = "q"

    }

}
