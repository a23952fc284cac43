package ch.beekeeper.sdk.core.client.v2

import retrofit2.Response

/**
 * Stores the result of the API call in a structure that matches the access to data.
 *
 * @param T The type of DTO contained in the API response.
 */
data class APIResponse<out T> internal constructor(private val response: Response<T>) {
    /**
     * Throws NullPointerException when the response has no body, so read it only for calls that
     * return one.
     */
    val body get() = response.body()!!

    /**
     * Returns the header value.
     * @param headerName header name
     * @return header value, {@code null} if header not set
     */
    fun getHeader(headerName: String): String? {
        return response.headers().get(headerName)
    }
}
