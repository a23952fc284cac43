/*
 * Posts page-view analytics in the background. The static sendPageView packs a client id and URL
 * into an Intent and starts this service, and onStartCommand unpacks them and enqueues an
 * asynchronous Retrofit POST. onCreate injects the configuration and builds the HTTP client once
 * for each service instance. A counter of in-flight requests rises with each send and falls on
 * each response or failure. The service stops itself when the counter reaches zero.
 */
package ch.beekeeper.sdk.core.authentication

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder
import ch.beekeeper.sdk.core.network.NetworkClientBuilder
import ch.beekeeper.sdk.core.utils.extensions.context
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.gson.GsonUtil

import javax.inject.Inject

import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class AnalyticsService : Service() {

    @Inject
    lateinit var configuration: BeekeeperConfig

    private lateinit var retrofit: Retrofit

    private var activeRequests: Int = 0

    companion object {
        private const val EXTRA_CLIENT_ID = "clientId"
        private const val EXTRA_URL = "url"
        private const val API_BASE_URL = "https://analytics.services.example/api/v1/"

        fun sendPageView(context: Context, clientId: String, url: String) {
            val loginAnalytics = Intent(context, AnalyticsService::class.java)
            loginAnalytics.putExtra(EXTRA_CLIENT_ID, clientId)
            loginAnalytics.putExtra(EXTRA_URL, url)
            context.startService(loginAnalytics)
        }
    }

    override fun onCreate() {
        super.onCreate()
        injectDependencies(context)
        val headers = HttpHeaderBuilder(this).acceptJson().userAgent().build()
        // Built once here and reused, so every request carries the same accept and user-agent
        // headers.
        val requestHeaders = Headers.of(headers)

        val builder = NetworkClientBuilder()
                .addInterceptor(object : Interceptor {

                    override fun intercept(chain: Interceptor.Chain): okhttp3.Response {
                        val requestBuilder = chain.request().newBuilder()
                                .headers(requestHeaders)
                        return chain.proceed(requestBuilder.build())
                    }
                })

        // Debug configurations get the builder's debugging variant of the client.
        val client = if (configuration.isDebug) builder.withDebugging().build() else builder.build()

        retrofit =
                Retrofit.Builder().client(client).baseUrl(API_BASE_URL).addConverterFactory(GsonConverterFactory.create(GsonUtil.gson)).build()
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val clientId = intent.getStringExtra(EXTRA_CLIENT_ID)
        val url = intent.getStringExtra(EXTRA_URL)
        sendPageView(clientId, url)
        // If the process is killed, the system restarts the service and redelivers this Intent, so
        // the same page view can be posted again.
        return Service.START_REDELIVER_INTENT
    }

    private fun sendPageView(clientId: String, url: String) {
        increaseRequestCount()
        val loginAnalyticsDTO = LoginAnalyticsDTO(clientId, url)
        // Retrofit builds a new API proxy on every call. Both callbacks decrement the counter, so
        // each enqueued request is matched exactly once.
        retrofit.create(LoginAnalyticsAPI::class.java).sendPageView(loginAnalyticsDTO).enqueue(object : Callback<ResponseBody> {

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                decreaseRequestCountAndStopIfIdle()
                // The body content is unused and is closed only to release the response.
                if (response.body() != null) {
                    response.body()!!.close()
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                decreaseRequestCountAndStopIfIdle()
            }
        })
    }

    private fun increaseRequestCount() {
        activeRequests++
    }

    private fun decreaseRequestCountAndStopIfIdle() {
        activeRequests--
        if (activeRequests == 0) {
            // For example, two sends raise the count to 2. The first reply brings it to 1, and the
            // second brings it to 0 and stops the service.
            stopSelf()
        }
    }

}
