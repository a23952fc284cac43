/*
 * Declares Retrofit calls to search and page profiles, look one up by name, and get name
 * suggestions for a query.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.client.v2.dto.ProfileWrapper
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.model.Suggestion
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

internal interface ProfileService {

    /**
     * Every argument is nullable and Retrofit omits any null query parameter, so getAll(null,
     * null, null, null) sends no query string.
     */
    @GET("profiles")
    fun getAll(
        @Query(QUERY_ARG_OFFSET) offset: Int?,
        @Query(QUERY_ARG_LIMIT) limit: Int?,
        @Query(QUERY_ARG_QUERY) query: String?,
        @Query(QUERY_INCLUDE_BOTS) includeBots: Boolean?,
    ): Call<List<Profile>>

    @GET("profiles/{$PATH_PROFILE_NAME}")
    fun getByUserName(@Path(PATH_PROFILE_NAME) profileName: String?): Call<ProfileWrapper>

    /**
     * include_self is fixed in the URL; a null query drops q.
     */
    @GET("profiles/suggest?include_self=true")
    fun getProfileSuggestions(@Query(QUERY_ARG_QUERY) query: String?): Call<List<Suggestion>>

    companion object {

        private const val PATH_PROFILE_NAME = "profileName"

        private const val QUERY_ARG_LIMIT = "limit"
        private const val QUERY_ARG_OFFSET = "offset"
        private const val QUERY_ARG_QUERY = "q"
        private const val QUERY_INCLUDE_BOTS = "include_bots"

    }

}
