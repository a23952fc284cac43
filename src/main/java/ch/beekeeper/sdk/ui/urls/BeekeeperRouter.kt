/*
 * Resolves a Uri to the action object that handles it. Relative, deep-link and current-tenant URLs
 * are reduced to a relative path that starts with "/" and are passed to the urlrouter Router,
 * whose route callbacks store their result in matchedUrl. An internal URL that no route matches
 * becomes a FallbackWebUrl. QR scanner URIs become QrScannerUrl, and any other URI gives null.
 * urlToMatch and matchedUrl hold state only for the length of one routeInternalUrl call.
 */
package ch.beekeeper.sdk.ui.urls

import android.content.Context
import android.net.Uri

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.extensions.toRelative

import com.bukalapak.urlrouter.Result
import com.bukalapak.urlrouter.Router
import com.bukalapak.urlrouter.RouterMap

private typealias UrlHandler = (MatchResult) -> MatchedUrl;

class BeekeeperRouter(private val credentials: BeekeeperCredentials) {

    private val router = Router()
    private var urlToMatch: Uri = Uri.EMPTY
    private var matchedUrl: MatchedUrl? = null

    init {
        registerRoutes()
    }

    private fun registerRoutes() {
        // Each ROUTES key is either a single path expression or a collection of them, all mapped
        // to the same handler. Any other key type, or a non-String item in a collection, throws
        // IllegalArgumentException.
        InternalUrls.ROUTES.forEach { (url, urlHandler) ->
            when (url) {
                is String -> registerRoute(url, urlHandler)
                is Collection<*> -> url.forEach { registerRoute(it as? String ?: throw IllegalArgumentException(), urlHandler) }
                else -> throw IllegalArgumentException()
            }
        }
    }

    private fun registerRoute(pathExpression: String, handler: UrlHandler) {
        // The callback reads urlToMatch when the match fires, so it pairs the Router result with
        // the Uri currently being routed.
        router.map(RouterMap.builder()
            .addExpression("*")
            .addExpression("/")
            .addPath(pathExpression) { result: Result ->
                matchedUrl = handler(MatchResult(urlToMatch, result))
            })
    }

    fun route(context: Context, url: Uri): MatchedUrl? {
        return when {
            isInternalUrl(url) -> routeInternalUrl(context, url)
            BeekeeperUrls.isQRScannerUri(url) -> QrScannerUrl(url)
            else -> null
        }
    }

    private fun isInternalUrl(url: Uri): Boolean {
        return url.isRelative || BeekeeperUrls.isDeepLinkingUri(url) || BeekeeperUrls.isCurrentTenantUri(url, credentials, true)
    }

    private fun routeInternalUrl(context: Context, url: Uri): MatchedUrl {
        return try {
            urlToMatch = url
            matchedUrl = null
            // matchedUrl is read as soon as route returns, which relies on the match callback
            // having already run inside that call.
            router.route(context, url.toRelativeString())
            matchedUrl ?: FallbackWebUrl(url)
        } finally {
            urlToMatch = Uri.EMPTY
            matchedUrl = null
        }
    }

    /**
     * Trims any leading slashes and adds exactly one, so "posts/5" and "//posts/5" both become
     * "/posts/5".
     */
    private fun Uri.toRelativeString(): String = toRelative()
            .toString()
            .trimStart('/')
            .let { "/$it" }
}
