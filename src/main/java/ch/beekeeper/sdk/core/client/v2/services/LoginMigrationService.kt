/*
 * Two body-less POST calls that each answer with a TokenBundle: migrate_jwt_v1_login and login.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.client.v2.dto.TokenBundle
import retrofit2.Call
import retrofit2.http.POST

internal interface LoginMigrationService {

    @POST("migrate_jwt_v1_login")
    fun migrateJWTV1Login(): Call<TokenBundle>

    @POST("login")
    fun getNewTokenBundle(): Call<TokenBundle>
}
