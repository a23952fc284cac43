/*
 * Sends a URI to an in-app route, the internal browser or an external app, through the static
 * handle entry points. Those entry points lazily create one shared instance, whose init block
 * injects credentials. External URLs always go to an ACTION_VIEW intent. Other URLs are first
 * matched by BeekeeperRouter, and a match is executed with or without the given performer. When
 * nothing matches, the URL opens in InternalBrowserActivity only if inApp is set and that activity
 * supports it; otherwise it opens externally. Failures are caught in the companion and, for an
 * Activity context, shown as a snackbar.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.core.utils.extensions.logInfo
import ch.beekeeper.sdk.core.utils.extensions.isExternalUrl
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.Activity
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.urls.BeekeeperRouter
import ch.beekeeper.sdk.ui.urls.MatchedUrl
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.intent.IntentHandler
import javax.inject.Inject

class LinkHandler private constructor(context: Context) {

    @Inject lateinit var credentials: BeekeeperCredentials

    /**
     * The router is lazy because property initializers run before the init block. An eager
     * BeekeeperRouter(credentials) would read the lateinit field before injectDependencies has set
     * it.
     */
    private val router by lazy{ BeekeeperRouter(credentials) }


    private fun handle(context: Context, uri: Uri, performer: IntentHandler.Performer?, inApp: Boolean) {
        logInfo("Handling URL: $uri")

        if (uri.isExternalUrl()) {
            openExternally(context, uri)
        } else {
            router.route(context, uri)
                    ?.also {
                        executeRoute(context, performer, it)
                    } // is application url, can be routed
                    ?: if (inApp && InternalBrowserActivity.isSupported(uri)) {
                        openInInternalBrowser(context, uri)

                    } else {
                        openExternally(context, uri)
                    }
        }
    }

    private fun executeRoute(context: Context, performer: IntentHandler.Performer?, matchedUrl: MatchedUrl) {
        performer
                ?.let { matchedUrl.execute(context, it) }
                ?: matchedUrl.execute(context)
    }

    private fun openInInternalBrowser(context: Context, uri: Uri) {
        InternalBrowserActivity.IntentBuilder(context, uri).build()
                .startActivity(context)
    }

    private fun openExternally(context: Context, uri: Uri) {
        Intent(Intent.ACTION_VIEW, uri).startActivity(context)
    }

    companion object {

        private var instance: LinkHandler? = null

        /**
         * The first context passed builds the instance and is used only for injection. Later calls
         * reuse that instance and pass their own context to handle.
         */
        private fun getInstance(context: Context) =
                instance ?: LinkHandler(context).also { instance = it }

        fun handle(context: Context, uri: Uri, performer: IntentHandler.Performer? = null, inApp: Boolean = false) {
            try {
                getInstance(context).handle(context, uri, performer, inApp)
            } catch (e: ActivityNotFoundException) {
                if (context is Activity) {
                    SnackbarUtil.show(context.baseView!!, R.string.error_no_application_for_link)
                }
            } catch (e: Exception) {
                if (context is Activity) {
                    SnackbarUtil.show(context.baseView!!, R.string.error_action_failed)
                }
                logException(e)
            }
        }

        fun handle(context: Context, url: String, inApp: Boolean = false) = handle(context, Uri.parse(url), inApp = inApp)
    }

    init {
        injectDependencies(context)
    }
}
