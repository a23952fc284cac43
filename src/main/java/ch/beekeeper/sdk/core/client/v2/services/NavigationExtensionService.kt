/*
 * Declares one Retrofit call that lists navigation extensions, with platform and placeholder
 * expansion fixed in the URL.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.NavigationExtension
import retrofit2.Call
import retrofit2.http.GET

internal interface NavigationExtensionService {

    @GET("extensions?platform=android&expand_placeholders=true")
    fun getNavigationExtensions(): Call<List<NavigationExtension>>

}
