/*
 * Retrofit endpoint that posts the DTO as the request body to "analytics" under the base URL.
 */
package ch.beekeeper.sdk.core.authentication

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

interface LoginAnalyticsAPI {
    @POST("analytics")
    fun sendPageView(@Body loginAnalyticsDTO: LoginAnalyticsDTO): Call<ResponseBody>
}
