/*
 * Rewrites every outgoing request to the scheme and host of the current credentials' domain, and
 * adds default JSON, user-agent and authorization headers that the request lacks. The header
 * builder is made once in init, after injectDependencies runs, and is reused for every request.
 * Each intercept call first refreshes its authorization from credentials.token and then copies its
 * headers into the request.
 */
package ch.beekeeper.sdk.core.client.v2.interceptors

import android.content.Context
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.network.HttpHeaderBuilder
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Response

class APIAuthenticationInterceptor(context: Context) : Interceptor {

    @Inject
    lateinit var credentials: BeekeeperCredentials

    private val headerBuilder: HttpHeaderBuilder

    init {
        injectDependencies(context)
        headerBuilder = HttpHeaderBuilder(context).acceptJson().userAgent()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        // This runs on every request, so the header is built from whatever token credentials holds
        // at that moment.
        headerBuilder.authorization(credentials.token)
        val request = chain.request()

        // Point the request at the tenant's own domain
        val newUrl = request.url().newBuilder()
                .scheme(BeekeeperUrls.getUrlSchemeForDomainName(credentials.domainName))
                .host(credentials.domainName)
                .build()

        val requestBuilder = request.newBuilder()
        // Default headers never override ones the request already sets
        headerBuilder.build().forEach { (key, value) ->
            if (request.header(key).isNullOrEmpty()) {
                requestBuilder.addHeader(key, value)
            }
        }

        return chain.proceed(requestBuilder.url(newUrl).build())
    }
}
