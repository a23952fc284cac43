/*
 * Adapts Retrofit responses by classifying 4xx codes as client errors and unwrapping successful
 * bodies, otherwise throwing BeekeeperServiceException.
 */
package ch.beekeeper.sdk.core.utils.extensions

import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import retrofit2.Response

fun Response<*>.isClientError() = this.code() in 400..499

fun <T> Response<T>.getBodyOrThrow(): T =
        if (this.isSuccessful) this.body()!!
        else throw BeekeeperServiceException(this.code(), this.message())
