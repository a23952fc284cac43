/*
 * Declares Retrofit calls to list notifications, page back through them, and mark them opened,
 * either one by id or all at once.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.Notification
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface NotificationService {

    /**
     * Only this overload sends the versioned Accept header, so the two getNotifications overloads
     * ask for different media types.
     */
    @GET("notifications")
    @Headers("Accept: application/vnd.io.beekeeper.notifications.v2+json")
    fun getNotifications(
        @Query(QUERY_ARG_LIMIT) limit: Int,
    ): Call<List<Notification>>

    /**
     * before is nullable, and Retrofit leaves out a query parameter whose value is null, so a null
     * before sends only the limit.
     */
    @GET("notifications")
    fun getNotifications(
        @Query(QUERY_ARG_LIMIT) limit: Int,
        @Query(QUERY_ARG_BEFORE) before: String?,
    ): Call<List<Notification>>

    @PUT("notification/{$PATH_NOTIFICATION_ID}/opened")
    fun markOpened(
        @Path(PATH_NOTIFICATION_ID) notificationId: Int,
    ): Call<Unit>

    @POST("notifications/opened")
    fun markAllOpened(): Call<Unit>

    companion object {

        private const val PATH_NOTIFICATION_ID = "notificationId"
        private const val QUERY_ARG_LIMIT = "limit"
        private const val QUERY_ARG_BEFORE = "before"

    }

}
