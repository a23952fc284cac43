/*
 * Turns an asynchronous Retrofit call into a cancellable promise that resolves with an APIResponse
 * or rejects with BeekeeperServiceException. Successful responses are wrapped as they are; HTTP
 * errors carry the status code and a message parsed from the error body; transport failures carry
 * code 0 and the original throwable.
 */
package ch.beekeeper.sdk.core.client.v2

import ch.beekeeper.sdk.core.client.v2.dto.ErrorResponse
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import ch.beekeeper.sdk.core.utils.promises.CancellableDeferredObject
import ch.beekeeper.sdk.core.utils.promises.CancellablePromise
import okhttp3.ResponseBody
import org.jdeferred.android.AndroidDeferredObject
import org.jdeferred.impl.DeferredObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object BeekeeperServices {
    fun <T> enqueue(call: Call<T>): CancellablePromise<APIResponse<T>, BeekeeperServiceException, Unit> {
        val deferred: DeferredObject<APIResponse<T>, BeekeeperServiceException, Unit> = DeferredObject()
        call.enqueue(object : Callback<T> {
            override fun onResponse(call: Call<T>, response: Response<T>) {
                try {
                    if (response.isSuccessful) {
                        deferred.resolve(APIResponse(response))
                    } else {
                        var errorMessage: String?
                        try {
                            // A null error body or unparsable JSON throws into the catch below;
                            // for example, a 404 with body {"error":"Not found"} rejects with code
                            // 404 and message Not found.
                            val errorString = response.errorBody()!!.string()
                            val errorResponse = GsonUtil.gson.fromJson(errorString, ErrorResponse::class.java)
                            errorMessage = errorResponse.error
                        } catch (jsonException: Exception) {
                            errorMessage = response.message()
                        }
                        deferred.reject(BeekeeperServiceException(response.code(), errorMessage))
                    }
                } finally {
                    // Runs after resolve or reject; only a body typed as a raw ResponseBody is
                    // closed here.
                    if (response.body() is ResponseBody) {
                        val body = response.body() as ResponseBody?
                        body?.close()
                    }
                }
            }

            // Uses the two-argument constructor, so code is 0 and isHttpError is false.
            override fun onFailure(call: Call<T>, t: Throwable) {
                deferred.reject(BeekeeperServiceException(t.localizedMessage, t))
            }
        })
        return CancellableDeferredObject(AndroidDeferredObject(deferred))
    }
}
