/*
 * Declares one Retrofit call that fetches status, sending installedFromStore as the
 * installed_from_store query, which Retrofit writes as true or false.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.Status
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

internal interface StatusService {

    @GET("status")
    fun getStatus(@Query(QUERY_INSTALLED_FROM_STORE) installedFromStore: Boolean): Call<Status>

    companion object {

        private const val QUERY_INSTALLED_FROM_STORE = "installed_from_store"

    }

}
