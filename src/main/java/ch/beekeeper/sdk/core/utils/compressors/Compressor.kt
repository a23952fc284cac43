/*
 * Gives compressors a shared context and a temp-file helper that requests a scratch output file
 * from FileUtils under one fixed prefix; CompressionException carries a failure message, a cause,
 * or both.
 */
package ch.beekeeper.sdk.core.utils.compressors

import android.content.Context
import ch.beekeeper.sdk.core.utils.FileUtils
import java.io.File
import java.io.IOException

abstract class Compressor(internal val context: Context) {

    /**
     * Declared to throw IOException, so callers must handle or wrap a failed file creation.
     */
    @Throws(IOException::class)
    internal fun createTempFile(): File {
        return FileUtils.createTempFile(context, TEMP_FILE_PREFIX)
    }

    class CompressionException : Exception {
        constructor(message: String) : super(message)
        constructor(cause: Throwable) : super(cause)
        constructor(message: String, cause: Throwable) : super(message, cause)
    }

    companion object {
        private const val TEMP_FILE_PREFIX = "compressed"
    }

}
