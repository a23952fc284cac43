package ch.beekeeper.sdk.core.utils.compressors

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.GlideUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ExecutionException
import kotlin.jvm.JvmOverloads

/**
 * JvmOverloads lets Java callers leave out glide, which then defaults to Glide.with(context).
 */
class ImageCompressor @JvmOverloads constructor(context: Context, private val glide: RequestManager = Glide.with(context)) : Compressor(context) {

    /**
     * A method that will attempt to compress the image in [image], if it is deemed worthy of compressing.
     *
     * @param image the [Uri] of the image to be processed
     *
     * @param maxSize the max size of the encoded photo in pixels
     *
     * @return the [File] with the result of the compression, or a copy of [image]
     * if the file was deemed not worthy of compressing.
     */
    @Throws(CompressionException::class)
    fun processSynchronously(image: Uri, maxSize: Int): File {
        // Whether compressed or copied, the result is always a new temp file and never the
        // caller's original.
        return if (shouldCompress(image)) {
            compressSynchronously(image, maxSize)
        } else {
            try {
                copyFile(image)
            } catch (e: IOException) {
                throw CompressionException(e)
            }
        }
    }

    /**
     * A method that will check if [inFile] needs to be compressed or not
     *
     * @param inFile the [Uri] of the image to be checked
     *
     * @return true if file meets the criteria for compression
     */
    private fun shouldCompress(inFile: Uri): Boolean {
        // If the size or type can't be read, the image is not compressed and is copied instead.
        // The copy can still fail and be wrapped.
        return try {
            // If it is a WebP, we should always compress,
            // to convert it to jpg.
            if (FileUtils.isWebpImage(inFile, context.contentResolver)) {
                return true
            }

            // Compress all images if size is larger than threshold. (gifs are bigger)
            FileUtils.getSize(context, inFile) > if (FileUtils.isGifImage(inFile, context.contentResolver))
                GIF_COMPRESSION_SIZE_THRESHOLD
            else
                GENERAL_COMPRESSION_SIZE_THRESHOLD
        } catch (e: IOException) {
            false
        }
    }

    @Throws(CompressionException::class)
    private fun compressSynchronously(inFile: Uri, maxSize: Int): File {
        try {
            // Both caches are bypassed so each call decodes from the source. The bitmap is scaled
            // so neither side exceeds maxSize, keeping the aspect ratio: 4000x3000 with maxSize
            // 1600 gives 1600x1200. get() blocks until decoding finishes.
            val bitmap = GlideUtils
                    .loadFile(glide, inFile)
                    .asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .atMost()
                    .override(maxSize, maxSize)
                    .into(maxSize, maxSize)
                    .get()

            val tempFile = createTempFile()

            val outputStream = BufferedOutputStream(FileOutputStream(tempFile))
            try {
                // The output is always JPEG, whatever the input format was.
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, outputStream)
                outputStream.flush()
            } catch (e: IOException) {
                tempFile.delete()
                throw e
            } finally {
                outputStream.close()
            }

            return tempFile
        } catch (e: IOException) {
            throw CompressionException(e)
        } catch (e: InterruptedException) {
            // InterruptedException and ExecutionException come from the blocking get().
            throw CompressionException(e)
        } catch (e: ExecutionException) {
            throw CompressionException(e)
        }
    }

    @Throws(IOException::class)
    private fun copyFile(inFile: Uri): File {
        val outFile = createTempFile()

        FileUtils.copyToFile(context, inFile, outFile)

        return outFile
    }

    companion object {

        private const val GENERAL_COMPRESSION_SIZE_THRESHOLD = 1_000_000L // 1MB

        private const val GIF_COMPRESSION_SIZE_THRESHOLD = 5_000_000L // 5MB

        private const val JPEG_QUALITY = 75
    }

}
