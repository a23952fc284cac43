// Stand-in for uploadservice-okhttp's connection class (the net.gotev:uploadservice-okhttp
// artifact is served by no registry at any version): one upload request done with OkHttp 3, as
// uploadservice 3.3's HttpConnection asks: headers, then the body size (fixed length or chunked),
// then getResponse, which lets the upload task stream the body and returns code, body and headers.
package net.gotev.uploadservice.okhttp

import net.gotev.uploadservice.NameValue
import net.gotev.uploadservice.ServerResponse
import net.gotev.uploadservice.http.BodyWriter
import net.gotev.uploadservice.http.HttpConnection
import okhttp3.Call
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import java.io.IOException

internal class OkHttpStackConnection(
    private val client: OkHttpClient,
    private val method: String,
    private val url: HttpUrl
) : HttpConnection {

    private val headers = Headers.Builder()
    private var bodyLength = -1L
    private var call: Call? = null

    override fun setHeaders(requestHeaders: List<NameValue>): HttpConnection {
        requestHeaders.forEach { headers.add(it.name.trim(), it.value.trim()) }
        return this
    }

    /** A fixed length is sent as Content-Length; otherwise the body goes out chunked. */
    override fun setTotalBodyBytes(totalBodyBytes: Long, isFixedLengthStreamingMode: Boolean): HttpConnection {
        bodyLength = if (isFixedLengthStreamingMode) totalBodyBytes else -1L
        return this
    }

    @Throws(IOException::class)
    override fun getResponse(delegate: HttpConnection.RequestBodyDelegate): ServerResponse {
        val requestHeaders = headers.build()
        val body = if (method.uppercase() in BODYLESS_METHODS) null else StreamedBody(requestHeaders, delegate)
        val request = Request.Builder()
            .url(url)
            .headers(requestHeaders)
            .method(method, body)
            .build()

        val newCall = client.newCall(request)
        call = newCall
        newCall.execute().use { response ->
            val responseHeaders = LinkedHashMap<String, String>()
            val received = response.headers()
            for (i in 0 until received.size()) {
                val name = received.name(i)
                responseHeaders[name] = responseHeaders[name]?.let { "$it, ${received.value(i)}" } ?: received.value(i)
            }
            val bytes = response.body()?.bytes() ?: ByteArray(0)
            return ServerResponse(response.code(), bytes, responseHeaders)
        }
    }

    override fun close() {
        call?.cancel()
        call = null
    }

    /** The body is written by the upload task itself, straight into OkHttp's sink. */
    private inner class StreamedBody(
        requestHeaders: Headers,
        private val delegate: HttpConnection.RequestBodyDelegate
    ) : RequestBody() {

        private val type = requestHeaders.get("Content-Type")?.let { MediaType.parse(it) }

        override fun contentType(): MediaType? = type

        override fun contentLength(): Long = bodyLength

        // The task streams its files once; OkHttp must not replay the body on a retry.
        override fun isOneShot(): Boolean = true

        override fun writeTo(sink: BufferedSink) {
            delegate.onBodyReady(SinkBodyWriter(sink))
        }
    }

    private class SinkBodyWriter(private val sink: BufferedSink) : BodyWriter() {
        override fun write(bytes: ByteArray) {
            sink.write(bytes)
        }

        override fun write(bytes: ByteArray, lengthToWriteFromStart: Int) {
            sink.write(bytes, 0, lengthToWriteFromStart)
        }

        override fun flush() {
            sink.flush()
        }
    }

    private companion object {
        val BODYLESS_METHODS = setOf("GET", "HEAD")
    }
}
