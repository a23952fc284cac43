/*
 * Assembles an OkHttp client with 20-second connect, read and write timeouts that follows both
 * plain and HTTPS redirects. On devices below API 22, the constructor also forces a TLS 1.2 socket
 * factory and a list of connection specs. If that setup throws, the error is only logged and the
 * client keeps OkHttp's defaults. Interceptors are added through the chained methods before build
 * is called.
 */
package ch.beekeeper.sdk.core.network

import android.os.Build
import ch.beekeeper.sdk.core.utils.extensions.logException
import com.facebook.stetho.okhttp3.StethoInterceptor
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLContext
import okhttp3.ConnectionSpec
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.TlsVersion
import okhttp3.logging.HttpLoggingInterceptor

class NetworkClientBuilder {

    private val builder: OkHttpClient.Builder =
        OkHttpClient.Builder()
            .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)
            .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
            .followRedirects(true)
            .followSslRedirects(true)

    init {
        // Devices below API 22 do not enable TLS 1.2 by default
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                SSLContext
                    .getInstance("TLSv1.2")
                    .apply {
                        // Null arguments select the platform's default key managers, trust
                        // managers and random source.
                        init(null, null, null)
                    }
                    .also { sslContext ->
                        builder.sslSocketFactory(Tls12SocketFactory(sslContext.socketFactory))
                    }

                ConnectionSpec
                    .Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build()
                    .also { cs ->
                        builder.connectionSpecs(listOf(
                            cs,
                            ConnectionSpec.COMPATIBLE_TLS,
                            ConnectionSpec.CLEARTEXT
                        ))
                    }
            } catch (e: Exception) {
                this.logException(e)
            }
        }

    }

    fun addInterceptor(interceptor: Interceptor) = apply {
        // Application interceptor, which runs once per call even when redirects are followed.
        builder.addInterceptor(interceptor)
    }

    fun withDebugging() = apply {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.BASIC

        // Network interceptors see each request that goes over the wire, including redirect hops;
        // the BASIC level logs only request and response lines.
        builder.addNetworkInterceptor(httpLoggingInterceptor)
        builder.addNetworkInterceptor(StethoInterceptor())
    }

    /**
     * Each call builds a new client from the builder's current settings.
     */
    fun build() = builder.build()

    companion object {
        private const val CONNECT_TIMEOUT = 20L
        private const val WRITE_TIMEOUT = 20L
        private const val READ_TIMEOUT = 20L
    }
}
