/*
 * Collects HTTP header names and values in one mutable map for the SDK's requests. The constructor
 * always sets device name, language, package name, platform and SDK version. The chained methods
 * add optional headers and return the same builder, and build returns a read-only snapshot.
 * Setting a header again replaces its earlier value.
 */
package ch.beekeeper.sdk.core.network

import android.content.Context
import android.os.Build
import ch.beekeeper.sdk.core.utils.SystemUtils
import java.util.Locale

class HttpHeaderBuilder(context: Context) {

    /**
     * Keyed by header name, so each name holds at most one value and the last write wins.
     */
    private val headers: MutableMap<String, String> = mutableMapOf()

    init {
        headers[HEADER_KEY_DEVICE_NAME] = HEADER_VALUE_DEVICE_NAME
        headers[HEADER_KEY_LANGUAGE] = HEADER_VALUE_LANGUAGE
        headers[HEADER_KEY_SDK_BUNDLE_ID] = context.packageName
        headers[HEADER_KEY_SDK_PLATFORM] = HEADER_VALUE_SDK_PLATFORM
        headers[HEADER_KEY_SDK_VERSION] = "5.3.1b133"
    }

    fun userAgent() = apply {
        headers[HEADER_KEY_AGENT] = SystemUtils.userAgent
    }

    fun acceptJson() = apply {
        headers[HEADER_KEY_ACCEPT] = HEADER_VALUE_ACCEPT
    }

    fun authorization(authToken: String) = apply {
        headers[HEADER_KEY_AUTHORIZATION] = "Token $authToken"
    }

    fun hybridMode() = apply {
        headers[HEADER_KEY_APPLICATION_MODE] = HEADER_VALUE_HYBRID
    }

    /**
     * Copies the map, so headers added later do not change a result that was already built.
     */
    fun build() = headers.toMap()

    companion object {
        private const val HEADER_KEY_ACCEPT = "Accept"
        private const val HEADER_KEY_AGENT = "User-Agent"
        private const val HEADER_KEY_APPLICATION_MODE = "X-BKPR-MODE"
        private const val HEADER_KEY_AUTHORIZATION = "Authorization"
        private const val HEADER_KEY_DEVICE_NAME = "Device-Name"
        private const val HEADER_KEY_LANGUAGE = "Accept-Language"
        private const val HEADER_KEY_SDK_BUNDLE_ID = "SDK-Bundle-Id"
        private const val HEADER_KEY_SDK_PLATFORM = "SDK-Platform"
        private const val HEADER_KEY_SDK_VERSION = "SDK-Version"

        private const val HEADER_VALUE_ACCEPT = "application/json"
        private const val HEADER_VALUE_HYBRID = "hybrid"
        private const val HEADER_VALUE_SDK_PLATFORM = "android"

        // Computed once per process rather than per builder; non-ASCII characters are escaped so
        // the value fits in a header.
        private val HEADER_VALUE_DEVICE_NAME: String = encodeAscii(Build.MANUFACTURER + " " + Build.MODEL)
        // Also read only once, so a later change of the default locale does not show up here.
        private val HEADER_VALUE_LANGUAGE: String = Locale.getDefault().language

        /**
         * Encodes the string as an ASCII string compatible with an HTTP header value.
         */
        private fun encodeAscii(string: String): String {
            val result = StringBuilder()
            string.forEach {
                when {
                    it <= '\u007f' -> result.append(it)
                    else -> result.append("\\u").append(String.format("%04x", it.code))
                }
            }
            return result.toString()
        }
    }
}
