/*
 * Fetches the client configuration from config/client as a ClientConfig.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.ClientConfig
import retrofit2.Call
import retrofit2.http.GET

interface ConfigService {
    @GET("config/client")
    fun getClientConfig(): Call<ClientConfig>
}
