/*
 * Measures the wall-clock time of each API call and reports it to analytics with the method, path
 * and query. This happens only while the latency feature flag is on, and the flag is read on each
 * request.
 */
package ch.beekeeper.sdk.core.client.v2.interceptors

import android.content.Context
import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

internal class APILatencyTrackerInterceptor(context: Context) : Interceptor {

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var preferences: UserPreferences

    init {
        injectDependencies(context)
    }

    override fun intercept(chain: Interceptor.Chain): Response = when {
        preferences.featureFlags.shouldTrackAPILatency() -> {
            val request = chain.request()
            // For /api/2/posts?limit=5 this reports "/api/2/posts" and "limit=5"; query is null
            // when the URL has none.
            trackLatency(method = request.method(), endPoint = request.url().encodedPath(), query = request.url().query()) {
                chain.proceed(request)
            }
        }
        else -> chain.proceed(chain.request())
    }

    private fun <T> trackLatency(method: String, endPoint: String, query: String?, call: () -> T): T {
        val startTime = System.currentTimeMillis()
        // If proceed throws, the exception passes through and no latency is reported.
        val result: T = call()
        val latency = System.currentTimeMillis() - startTime
        analytics.trackAPIRequest(method, endPoint, query, latency)
        return result
    }
}
