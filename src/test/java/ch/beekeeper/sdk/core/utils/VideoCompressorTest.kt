/*
 * Checks the size threshold of VideoCompressor with files of a chosen length in the app's cache
 * directory. A file one byte under 50,000,000 bytes fails processing with CompressionException,
 * and its estimate is its own size. A file of exactly 50,000,000 bytes is transcoded into a new
 * file once subscribed to. AppHost.waitFor holds the test until the progress reports that file.
 */
package ch.beekeeper.sdk.core.utils

import android.net.Uri
import ch.beekeeper.app.AppHost
import ch.beekeeper.sdk.core.utils.compressors.Compressor.CompressionException
import ch.beekeeper.sdk.core.utils.compressors.VideoCompressor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class VideoCompressorTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * setLength gives a file of exactly size bytes without the test writing any data.
     */
    private fun video(size: Long) = Uri.fromFile(File(app.cacheDir, "video-$size.mp4").also { RandomAccessFile(it, "rw").use { f -> f.setLength(size) } })

    @Test
    fun onlyVideosFromFiftyMegabytesOnAreCompressed() {
        val small = video(49_999_999)
        val large = video(50_000_000)

        assertTrue(runCatching { VideoCompressor(app).process(small) }.exceptionOrNull() is CompressionException)
        assertEquals(49_999_999, VideoCompressor.getEstimatedCompressionSize(app, small))

        // A large video passes the check; once subscribed to, it is transcoded into a new file.
        var last: VideoCompressor.CompressionProgress? = null
        VideoCompressor(app).process(large).subscribe { last = it }
        val compressed = AppHost.waitFor { last?.file }
        // The last progress reports 100 percent, and the output is a file apart from the input.
        // The estimate for the large video falls below the threshold.
        assertEquals(100, last!!.progressPercentage)
        assertTrue(compressed.exists() && compressed.path != large.path)
        assertTrue(VideoCompressor.getEstimatedCompressionSize(app, large) < 50_000_000)
    }
}
