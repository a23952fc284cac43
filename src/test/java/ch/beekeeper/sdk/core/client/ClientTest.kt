/*
 * Tests the client layer without any screens: the authentication interceptor, the reset of stored
 * credentials, and how enqueue reports bodies and HTTP errors. The interceptor test adds a second
 * interceptor after it, which captures the rewritten request and answers 200 itself, so nothing
 * goes over the network. The enqueue test serves two queued answers from a MockWebServer. It pumps
 * the main looper through awaitMainThread until each callback has run.
 */
package ch.beekeeper.sdk.core.client

import android.os.Looper
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.client.v2.BeekeeperServices
import ch.beekeeper.sdk.core.client.v2.interceptors.APIAuthenticationInterceptor
import ch.beekeeper.sdk.core.client.v2.services.SyncService
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@RunWith(RobolectricTestRunner::class)
class ClientTest {

    /**
     * The Robolectric application, cast below to the app's application class to reach its
     * credentials.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun authenticationInterceptorSendsTheRequestToTheTenantWithTheToken() {
        val credentials = (app as ch.beekeeper.app.BeekeeperApplication).credentials
        credentials.token = "secret"
        var sent: Request? = null
        // Interceptors run in the order they are added, so the capturing one sees the request as
        // the authentication interceptor left it.
        val client = OkHttpClient.Builder()
            .addInterceptor(APIAuthenticationInterceptor(app))
            .addInterceptor(Interceptor { chain ->
                sent = chain.request()
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "")).build()
            })
            .build()

        client.newCall(Request.Builder().url("https://dummy.platform.example/api/2/status?x=1").build()).execute()

        // The host is replaced by the configured tenant over http, while the path and the query
        // x=1 are kept.
        assertEquals("http://team.dev-tenant.example/api/2/status?x=1", sent!!.url().toString())
        assertEquals("Token secret", sent!!.header("Authorization"))
    }

    @Test
    fun credentialsResetFallsBackToTheConfiguredTenant() {
        val credentials: BeekeeperCredentials = (app as ch.beekeeper.app.BeekeeperApplication).credentials
        credentials.domainName = "other.dev-tenant.example"
        credentials.token = "secret"

        // Reset brings the domain back to the configured tenant and empties the token.
        credentials.reset()

        assertEquals("team.dev-tenant.example", credentials.domainName)
        assertEquals("", credentials.token)
    }

    @Test
    fun enqueueResolvesWithTheBodyAndRejectsHttpErrors() {
        MockWebServer().use { server ->
            server.enqueue(MockResponse().setBody("""{"synced_at":"2026-01-02T03:04:05"}"""))
            // Answers are served in order: the first call gets the sync body, the second a 404
            // with an error field.
            server.enqueue(MockResponse().setResponseCode(404).setBody("""{"error":"No such thing"}"""))
            val sync = Retrofit.Builder().baseUrl(server.url("/api/2/"))
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson)).build()
                .create(SyncService::class.java)

            var body: Any? = null
            var error: BeekeeperServiceException? = null
            BeekeeperServices.enqueue(sync.getSync()).done { body = it.body }
            awaitMainThread { body != null }
            // The second call starts only after the first has resolved, so each call gets the
            // answer queued for it.
            BeekeeperServices.enqueue(sync.getSync()).fail { error = it }
            awaitMainThread { error != null }

            assertNotNull(body)
            // The exception carries the HTTP status, and the body's error field as its message.
            assertEquals(404, error!!.code)
            assertEquals("No such thing", error!!.message)
        }
    }

    // The answers arrive on OkHttp's threads and are handed on to the main thread.
    private fun awaitMainThread(done: () -> Boolean) {
        // If a callback never runs, the loop ends after 5000 ms and the assertions that follow
        // fail.
        val until = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < until) {
            // Runs the tasks posted to the main thread, then sleeps 10 ms so OkHttp's threads can
            // deliver the answer.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
}
