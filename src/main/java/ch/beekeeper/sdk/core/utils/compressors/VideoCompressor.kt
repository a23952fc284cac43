package ch.beekeeper.sdk.core.utils.compressors

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import androidx.annotation.UiThread
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import io.reactivex.Observable
import java.io.File
import java.io.IOException
import net.ypresto.androidtranscoder.MediaTranscoder
import net.ypresto.androidtranscoder.format.MediaFormatStrategy

class VideoCompressor(context: Context) : Compressor(context) {

    /**
     * A method that will prepare the video in [videoUri] for compression
     * if it meets the size criteria.
     *
     * @param videoUri The [Uri] of the video to be processed.
     *
     * @return An observable of the compression progress. Check the [CompressionProgress] class for more info
     */
    @UiThread
    @Throws(CompressionException::class)
    fun process(videoUri: Uri): Observable<CompressionProgress> {
        // This runs on the call itself, so a small video throws here rather than through the
        // Observable. Callers must read that exception as "use the original".
        checkValidity(videoUri)

        return compressVideo(videoUri)
    }

    @Throws(CompressionException::class)
    private fun checkValidity(inFile: Uri) {
        try {
            // Because of the strict <, a file of exactly 50,000,000 bytes is still compressed.
            // getEstimatedCompressionSize uses the same boundary.
            if (FileUtils.getSize(context, inFile) < COMPRESSION_SIZE_THRESHOLD) {
                logDebug("Not compressing video file due to size")

                throw CompressionException("Video is small enough, no need to compress")
            }
        } catch (e: IOException) {
            throw CompressionException(e)
        }
    }

    private fun compressVideo(videoUri: Uri): Observable<CompressionProgress> {
        // Nothing is opened or transcoded until subscription.
        return Observable.create { emitter ->
            try {
                val outFile = createTempFile()

                // A null descriptor throws here and reaches the subscriber as onError through the
                // catch below.
                val pfd = context.contentResolver.openFileDescriptor(videoUri, "r")!!
                val fileDescriptor = pfd.fileDescriptor

                val listener = object : MediaTranscoder.Listener {
                    override fun onTranscodeProgress(progress: Double) {
                        // Progress is a fraction, and toInt truncates: 0.457 becomes 45. Only the
                        // final item, sent on completion, carries the output file.
                        emitter.onNext(CompressionProgress((progress * 100).toInt()))
                    }

                    override fun onTranscodeCanceled() {
                        // The partial output is deleted, so no file is left behind on cancel or
                        // failure.
                        outFile.delete()

                        pfd.close()

                        emitter.onError(CompressionException("Transcoding was canceled"))
                    }

                    override fun onTranscodeCompleted() {
                        emitter.onNext(CompressionProgress(100, outFile))
                        emitter.onComplete()

                        pfd.close()
                    }

                    override fun onTranscodeFailed(exception: Exception) {
                        outFile.delete()

                        emitter.onError(CompressionException("Transcoding failed", exception))

                        pfd.close()
                    }
                }

                MediaTranscoder.getInstance().transcodeVideo(fileDescriptor, outFile.absolutePath, LowQ720pVideoFormatStrategy(), listener)
            } catch (e: Exception) {
                emitter.onError(CompressionException(e))
            }
        }
    }

    /**
     * file is set only on the 100% item emitted on completion.
     */
    class CompressionProgress internal constructor(val progressPercentage: Int, val file: File? = null)

    private class LowQ720pVideoFormatStrategy : MediaFormatStrategy {

        override fun createVideoOutputFormat(inputFormat: MediaFormat): MediaFormat? {
            val originalWidth = inputFormat.getInteger(MediaFormat.KEY_WIDTH)
            var originalHeight = inputFormat.getInteger(MediaFormat.KEY_HEIGHT)

            val outputWidth: Int
            val outputHeight: Int

            // Landscape example: 1920x1080 gives a ratio of about 1.78, so the output is 1280x720.
            val ratio = (originalWidth.toDouble()) / originalHeight.toDouble()

            if (originalWidth >= originalHeight) {
                outputHeight = SHORTER_LENGTH
                outputWidth = (SHORTER_LENGTH * ratio).toInt()
            } else {
                outputWidth = SHORTER_LENGTH

                // Width is the shorter side here, so it is the one checked below
                originalHeight = originalWidth

                // Portrait example: 1080x1920 gives a ratio of 0.5625, so the output is 720x1280.
                outputHeight = (SHORTER_LENGTH / ratio).toInt()
            }

            // When the shorter side is already 720 or less, no video output format is returned.
            if (originalHeight <= SHORTER_LENGTH) {
                return null
            }

            val format = MediaFormat.createVideoFormat(MIME_TYPE_VIDEO_AVC, outputWidth, outputHeight)
            format.setInteger(MediaFormat.KEY_BIT_RATE, VIDEO_BITRATE)
            format.setFloat(MediaFormat.KEY_FRAME_RATE, VIDEO_FRAME_RATE.toFloat())
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, VIDEO_I_FRAME_INTERVAL)
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)

            return format
        }

        /**
         * No audio output format is given.
         */
        override fun createAudioOutputFormat(inputFormat: MediaFormat): Nothing? {
            return null
        }

        companion object {

            private const val SHORTER_LENGTH = 720

            private const val VIDEO_BITRATE = 4_000_000

            private const val VIDEO_FRAME_RATE = 30

            private const val VIDEO_I_FRAME_INTERVAL = 3

            private const val MIME_TYPE_VIDEO_AVC = "video/avc"

            /**
             * Used only to estimate sizes. It does not affect the encoder.
             */
            const val EXPECTED_COMPRESSION_FACTOR = 0.3f

        }
    }

    companion object {

        private const val COMPRESSION_SIZE_THRESHOLD = 50_000_000L // 50MB

        /**
         * Gets the expected size of a video after compression (if the video needs compression).
         *
         * This is calculated by multiplying the file size by the expected  compression factor
         * shown in [LowQ720pVideoFormatStrategy.EXPECTED_COMPRESSION_FACTOR].
         *
         * @param context The context of the app.
         * @param videoUri The [Uri] of the video to be sent.
         *
         * @return The expected size of the video after compression.
         */
        @Throws(IOException::class)
        fun getEstimatedCompressionSize(context: Context, videoUri: Uri): Long {
            val videoSize = FileUtils.getSize(context, videoUri)

            // Example: 100,000,000 bytes is estimated at 30,000,000. Files under the threshold are
            // reported at their own size, since they are not compressed.
            return if (videoSize >= COMPRESSION_SIZE_THRESHOLD) {
                (videoSize * LowQ720pVideoFormatStrategy.EXPECTED_COMPRESSION_FACTOR).toLong()
            } else {
                videoSize
            }
        }

    }

}
