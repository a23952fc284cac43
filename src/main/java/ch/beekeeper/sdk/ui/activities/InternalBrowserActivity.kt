/*
 * Hosts an in-app browser for one URI. IntentBuilder puts the Uri into the launch intent under a
 * private key. The activity reads it back lazily and hands it to the InternalBrowserFragment it
 * builds. Callers can use isSupported beforehand to accept only web URLs that do not resolve to a
 * PDF MIME type. showToolbarShadow turns the app bar's elevation on or off.
 */
package ch.beekeeper.sdk.ui.activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import ch.beekeeper.sdk.core.utils.FileUtils
import ch.beekeeper.sdk.core.utils.extensions.isWebUrl
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import com.google.android.material.appbar.AppBarLayout
import kotterknife.bindView

internal class InternalBrowserActivity : BaseFragmentActivity<InternalBrowserFragment>() {

    class IntentBuilder(context: Context, uri: Uri) {

        private val intent: Intent

        init {
            intent = Intent(context, InternalBrowserActivity::class.java)
                .putExtra(EXTRA_URI, uri)
        }

        fun build(): Intent {
            return intent
        }
    }

    private val appBar by bindView<AppBarLayout>(R.id.app_bar)

    /**
     * The !! throws when the extra is absent, and lazy delays that read until its first use, such
     * as in buildFragment.
     */
    private val uri by lazy { extras.getParcelable<Uri>(EXTRA_URI)!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An intent without the URI extra closes the screen rather than showing a browser with
        // nothing to load.
        if (!extras.containsKey(EXTRA_URI)) finish()
    }

    override fun buildFragment(extras: Bundle): InternalBrowserFragment {
        // The extras argument is ignored here; the URI comes from the lazily read property.
        return InternalBrowserFragment.Builder(uri = uri).build()
    }

    fun showToolbarShadow(show: Boolean) {
        // elevation is only available from Lollipop, so on older versions this method changes
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.elevation = if (show) dimen(R.dimen.toolbar_elevation).toFloat() else 0f
        }
    }

    companion object {

        private const val EXTRA_URI = "ch.beekeeper.sdk.ui.activities.InternalBrowserActivity.uri"

        val transitionIn: Int
            get() = R.anim.fade_in

        fun isSupported(uri: Uri): Boolean {
            // Because && short-circuits, a non-web URI is rejected before any MIME lookup; a web
            // link whose MIME type is application/pdf also returns false.
            return uri.isWebUrl() && FileUtils.getMimeTypeFromUrl(uri) != "application/pdf"
        }
    }
}
