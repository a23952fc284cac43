/*
 * Builds Glide image requests for a Uri. Local content and file Uris are loaded as they are.
 * Remote URLs are wrapped in a GlideUrl that carries JWT authorization headers, but only for URLs
 * of the current tenant.
 */
package ch.beekeeper.sdk.core.utils

import android.content.ContentResolver
import android.net.Uri

import androidx.fragment.app.Fragment

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.network.CustomHeaderBuilder

import com.bumptech.glide.DrawableTypeRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers

object GlideUtils {

    fun loadFile(request: RequestManager, uri: Uri): DrawableTypeRequest<Uri> {
        // Turns a null result from Glide into a NullPointerException, so callers get a non-null
        // request type.
        return request.load(uri) ?: throw NullPointerException()
    }

    fun loadUrlWith(fragment: Fragment, url: String, credentials: BeekeeperCredentials): DrawableTypeRequest<out Any> {
        // Requests are bound to the fragment's activity rather than to the fragment.
        return loadUrl(Glide.with(fragment.activity), url, credentials)
    }

    fun loadUrl(request: RequestManager, uri: String, credentials: BeekeeperCredentials): DrawableTypeRequest<out Any> {
        return loadUrl(request, Uri.parse(uri), credentials)
    }

    fun loadUrl(request: RequestManager, uri: Uri, credentials: BeekeeperCredentials): DrawableTypeRequest<out Any> {
        // Local schemes need no headers. Every other scheme goes through GlideUrl so that headers
        // can be attached.
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT || uri.scheme == ContentResolver.SCHEME_FILE) {
            request.load(uri)
        } else {
            val url = GlideUrl(uri.toString(), getHeaders(uri, credentials))
            request.load(url)
        }
    }

    private fun getHeaders(uri: Uri, credentials: BeekeeperCredentials): Headers {
        // All three checks must pass. Any other host, or missing token data, gets default headers,
        // so credentials are added only for the current tenant. The lambda builds the header map
        // whenever Glide asks for it.
        return if (BeekeeperUrls.isCurrentTenantUri(uri, credentials) && credentials.hasToken() && credentials.hasTokenPublicId()) {
            Headers { CustomHeaderBuilder().jwtAuthorization(uri, credentials).build() }
        } else {
            Headers.DEFAULT
        }
    }
}
