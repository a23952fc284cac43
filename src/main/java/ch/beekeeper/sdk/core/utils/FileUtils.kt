/*
 * Inspects, names, sizes and copies content behind Android Uris. A MIME type is resolved in three
 * steps: the ContentResolver first, then the file extension of the Uri string through MimeTypeMap,
 * then a "mimeType" query parameter. The type predicates all compare that result by prefix. Size
 * and name lookups query the provider's openable columns for content-scheme Uris and otherwise
 * fall back to the stream or the path. fromFile exposes a file through a FileProvider whose
 * authority is the package name plus ".provider".
 */
package ch.beekeeper.sdk.core.utils

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap

import androidx.core.content.FileProvider

import ch.beekeeper.sdk.core.utils.extensions.logException

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object FileUtils {

    private const val SCHEME_CONTENT = "content"
    private const val QUERY_PARAM_MIME_TYPE = "mimeType"

    /**
     * TYPE_IMAGE and TYPE_VIDEO end in a slash, so they match whole families. The full types also
     * work with the prefix test in isOfType.
     */
    const val TYPE_IMAGE = "image/"
    const val TYPE_GIF = "image/gif"
    const val TYPE_WEBP = "image/webp"
    const val TYPE_JPEG = "image/jpeg"
    const val TYPE_VIDEO = "video/"
    const val TYPE_M3U8 = "application/x-mpegURL"
    const val TYPE_PDF = "application/pdf"

    fun isImage(uri: Uri, contentResolver: ContentResolver) = isOfType(uri, TYPE_IMAGE, contentResolver)

    fun isGifImage(uri: Uri, contentResolver: ContentResolver) = isOfType(uri, TYPE_GIF, contentResolver)

    fun isWebpImage(uri: Uri, contentResolver: ContentResolver) = isOfType(uri, TYPE_WEBP, contentResolver)

    fun isImage(mimeType: String) = mimeType.startsWith(TYPE_IMAGE)

    /**
     * HLS playlists count as video even though their type is in the application family.
     */
    fun isVideo(mimeType: String) = mimeType.startsWith(TYPE_VIDEO) || TYPE_M3U8 == mimeType

    fun isVideo(uri: Uri, contentResolver: ContentResolver) = isOfType(uri, TYPE_VIDEO, contentResolver)

    /**
     * An unresolved type becomes an empty string, so it fails every check. The prefix match means
     * "image/" accepts "image/png", while TYPE_GIF accepts only GIFs.
     */
    fun isOfType(uri: Uri, mimeType: String, contentResolver: ContentResolver) = getMimeType(uri, contentResolver).orEmpty().startsWith(mimeType)

    fun getMimeType(uri: Uri, contentResolver: ContentResolver) = contentResolver.getType(uri) ?: getMimeTypeFromUrl(uri)

    fun getMimeTypeFromUrl(uri: Uri): String? {
        MimeTypeMap.getFileExtensionFromUrl(uri.toString())?.let { extension ->
            MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)?.let { type ->
                return type
            }
        }
        // This last fallback reads a type carried in the Uri itself, such as
        // "?mimeType=video/mp4". It returns null when the parameter is absent.
        return extractMimeTypeFromUri(uri)
    }

    fun generateTemporaryFileName(mimeType: String?): String {
        // A null or unmapped type leaves the extension null, so the name is the bare UUID with no
        // dot.
        val extension = mimeType?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        val uuid = UUIDUtils.createUUID()
        return if (extension != null) {
            "$uuid.$extension"
        } else {
            uuid
        }
    }

    private fun extractMimeTypeFromUri(uri: Uri): String? {
        return uri.getQueryParameter(QUERY_PARAM_MIME_TYPE)
    }

    /**
     * The empty suffix gives the file no extension. The file lives in the app's cache directory.
     */
    fun createTempFile(context: Context, prefix: String): File = File.createTempFile(prefix, "", context.cacheDir)

    /**
     * Streams the Uri's content into file in 1 KB chunks and replaces anything already in it. A
     * null stream from the resolver is turned into an IOException.
     */
    fun copyToFile(context: Context, uri: Uri, file: File) {
        val buffer = ByteArray(1024)
        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        try {
            inputStream = context.contentResolver.openInputStream(uri)
                ?: throw IOException("Unable to obtain input stream from content uri")
            outputStream = BufferedOutputStream(FileOutputStream(file))
            while (true) {
                val read = inputStream.read(buffer)
                // End of stream is -1. A zero-byte read also ends the copy.
                if (read <= 0) {
                    outputStream.flush()
                    break
                } else {
                    outputStream.write(buffer, 0, read)
                }
            }
        } finally {
            // Close failures are swallowed so that they cannot replace an exception thrown by the
            // copy itself.
            inputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                }
            }
            outputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                }
            }
        }
    }

    /**
     * For content Uris the provider's SIZE column is used. If the query returns no row, or the
     * scheme differs, the result is the stream's available() byte count. A null stream or an
     * IOException yields 0.
     */
    fun getSize(context: Context, uri: Uri): Long {
        val contentResolver = context.contentResolver
        if (uri.scheme == SCHEME_CONTENT) {
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.query(uri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val size = cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE))
                    cursor.close()
                    return size
                }
            } finally {
                cursor?.close()
            }
        }

        var inputStream: InputStream? = null
        return try {
            inputStream = contentResolver.openInputStream(uri)
            return if (inputStream != null) inputStream.available().toLong() else 0
        } catch (e: IOException) {
            logException(e)
            0
        } finally {
            inputStream?.close()
        }
    }

    /**
     * Uses the provider's DISPLAY_NAME when the row has a non-null value, and otherwise the last
     * path segment. That segment may itself be null.
     */
    fun getFileName(context: Context, uri: Uri): String? {
        val contentResolver = context.contentResolver
        if (uri.scheme == SCHEME_CONTENT) {
            var cursor: Cursor? = null
            try {
                cursor = contentResolver.query(uri, null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))?.let { return it }
                }
            } finally {
                cursor?.close()
            }
        }
        return uri.lastPathSegment
    }

    /**
     * FileProvider throws IllegalArgumentException for files outside the paths its provider is
     * configured to share.
     */
    fun fromFile(context: Context, file: File): Uri {
        return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    }
}
