// Stand-in for ExoPlayer's okhttp extension (com.google.android.exoplayer:extension-okhttp is served
// at no version that fits the ExoPlayer 2.14.2 here): the DataSource.Factory that VideoActivity
// hands to its media sources. The app calls OkHttpDataSourceFactory(client, userAgent, null) and
// sets defaultRequestProperties; each data source sends its request through the given OkHttp call
// factory (URI, byte range, user agent, request properties), answers the length and reads the body.
package com.google.android.exoplayer2.ext.okhttp

import android.net.Uri
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.upstream.BaseDataSource
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DataSpec
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.TransferListener
import okhttp3.Call
import okhttp3.Request
import okhttp3.Response
import okio.BufferedSource

class OkHttpDataSourceFactory(
    private val callFactory: Call.Factory,
    private val userAgent: String?,
    private val listener: TransferListener?
) : DataSource.Factory {

    /** Sent with every request of its data sources. */
    val defaultRequestProperties = HttpDataSource.RequestProperties()

    override fun createDataSource(): DataSource =
        OkHttpDataSource(callFactory, userAgent, defaultRequestProperties).also { source -> listener?.let { source.addTransferListener(it) } }
}

private class OkHttpDataSource(
    private val callFactory: Call.Factory,
    private val userAgent: String?,
    private val requestProperties: HttpDataSource.RequestProperties
) : BaseDataSource(true) {

    private var uri: Uri? = null
    private var response: Response? = null
    private var body: BufferedSource? = null
    private var bytesRemaining = C.LENGTH_UNSET.toLong()

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        transferInitializing(dataSpec)

        val request = Request.Builder().url(dataSpec.uri.toString())
        (requestProperties.snapshot + dataSpec.httpRequestHeaders).forEach { (name, value) -> request.header(name, value) }
        userAgent?.let { request.header("User-Agent", it) }
        if (dataSpec.position != 0L || dataSpec.length != C.LENGTH_UNSET.toLong()) {
            val end = if (dataSpec.length == C.LENGTH_UNSET.toLong()) "" else "${dataSpec.position + dataSpec.length - 1}"
            request.header("Range", "bytes=${dataSpec.position}-$end")
        }

        val response = callFactory.newCall(request.build()).execute()
        if (!response.isSuccessful) {
            response.close()
            throw HttpDataSource.InvalidResponseCodeException(response.code(), response.message(), response.headers().toMultimap(), dataSpec)
        }
        // Started as soon as the response is held, so that close() ends every transfer it releases
        this.response = response
        transferStarted(dataSpec)
        val responseBody = response.body()!!
        val body = responseBody.source()
        this.body = body

        // A server that ignores the range sends the whole file, so the part before the position is skipped
        val skipped = if (response.code() == 200) dataSpec.position else 0L
        body.skip(skipped)
        bytesRemaining = when {
            dataSpec.length != C.LENGTH_UNSET.toLong() -> dataSpec.length
            responseBody.contentLength() != -1L -> responseBody.contentLength() - skipped
            else -> C.LENGTH_UNSET.toLong()
        }

        return bytesRemaining
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (length == 0) return 0
        if (bytesRemaining == 0L) return C.RESULT_END_OF_INPUT

        val wanted = if (bytesRemaining == C.LENGTH_UNSET.toLong()) length else minOf(length.toLong(), bytesRemaining).toInt()
        val read = body!!.read(buffer, offset, wanted)
        if (read == -1) return C.RESULT_END_OF_INPUT

        if (bytesRemaining != C.LENGTH_UNSET.toLong()) bytesRemaining -= read
        bytesTransferred(read)
        return read
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        uri = null
        body = null
        response?.let {
            response = null
            it.close()
            transferEnded()
        }
    }
}
