/*
 * Handles attachment links whose second path segment holds a Base64-encoded target URI. The
 * segment is decoded once when the object is built. isValid reports whether decoding succeeded.
 * execute relies on that check, copies the query parameters of the matched link onto the decoded
 * URI and opens AttachmentActivity.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import android.net.Uri
import android.util.Base64

import ch.beekeeper.sdk.core.utils.extensions.copyQueryParametersFrom
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.ui.activities.AttachmentActivity
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

import java.nio.charset.Charset

class AttachmentUrl(result: MatchResult) : MatchedInternalUrl(result) {

    /**
     * For "/attachment/<encoded>" the path segment at index 1 is the encoded part. Decoding tries
     * the standard alphabet first and falls back to the URL-safe alphabet.
     */
    val attachmentUrl = url.pathSegments
            .getOrNull(1)
            .let {
                try {
                    Base64.decode(it, Base64.DEFAULT)
                } catch (exception: IllegalArgumentException) {
                    try {
                        Base64.decode(it, Base64.URL_SAFE)
                    } catch (exception: IllegalArgumentException) {
                        logInfo("Failed to base64 decode URL: $url")
                        logException(exception)
                        null
                    }
                }
            }
            ?.let {
                // The decoded bytes are read as text in the platform default charset.
                val charset = Charset.defaultCharset()
                Uri.parse(String(it, charset))
            }

    override fun isValid(): Boolean = attachmentUrl != null

    override fun execute(context: Context) {
        // The non-null assertion holds only when isValid returned true first.
        val uri = attachmentUrl!!.copyQueryParametersFrom(url)
        val intent = AttachmentActivity
                .IntentBuilder(context, uri)
                .build()
        intent.startActivity(context)
    }

    companion object {

        val PATH_EXPRESSIONS = setOf(
                "/attachment/*",
                "/attachments/*")
    }
}
