/*
 * Declares one Retrofit call that GETs sync and parses the body into Sync.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.Sync
import retrofit2.Call
import retrofit2.http.GET

internal interface SyncService {

    @GET("sync")
    fun getSync(): Call<Sync>

}
