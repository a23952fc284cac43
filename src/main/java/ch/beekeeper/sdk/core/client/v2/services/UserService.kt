/*
 * Declares Retrofit calls that read and replace the current user at users/me and change its
 * password at users/me/password. updateCurrentUser sends a whole User and gets one back, while the
 * password call expects no response body.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.client.v2.dto.PasswordUpdate
import ch.beekeeper.sdk.core.model.User
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT

internal interface UserService {

    @GET("users/me")
    fun getCurrentUser(): Call<User>

    @PUT("users/me")
    fun updateCurrentUser(@Body user: User): Call<User>

    @PUT("users/me/password")
    fun updatePassword(@Body user: PasswordUpdate): Call<Unit>

}
