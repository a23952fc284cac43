/*
 * Image view that shows a round avatar. setAvatarUrl loads the image through Glide with the
 * injected credentials, rounds it, and skips the load when the URL equals the previous one.
 * Setting inProgress dims the view to 60% opacity. When the layout supplies no background, the
 * view uses a default avatar background.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.glide.RoundImageTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy
import javax.inject.Inject

class AvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    companion object {
        private const val ALPHA_IDLE = 1.0F
        private const val ALPHA_IN_PROGRESS = 0.6F
    }

    @Inject
    lateinit var credentials: BeekeeperCredentials

    /**
     * Last URL passed in, null included; it is compared against the next URL so repeated identical
     * URLs are not reloaded.
     */
    private var previousUrl: Uri? = null

    var inProgress: Boolean = false
        set(value) {
            field = value
            updateAlpha()
        }

    init {
        injectDependencies(context)

        // This check runs after the super constructor has applied any background from XML
        // attributes or a style, so one set there is kept.
        if (background == null) {
            setBackgroundResource(R.drawable.avatar_background)
        }
    }

    fun setAvatarUrl(url: Uri?, glide: RequestManager) {
        if (url != null) {
            // Example: passing a, then a again starts one load; passing a, null, a starts two,
            // because the null is also recorded.
            if (url != previousUrl) {
                GlideUtils.loadUrl(glide, url, credentials)
                        .diskCacheStrategy(DiskCacheStrategy.RESULT)
                        .transform(RoundImageTransformation(context))
                        .error(R.drawable.avatar_background)
                        .into(this)
            }
        } else {
            // A null URL clears any image or pending Glide request for this view.
            Glide.clear(this)
        }
        previousUrl = url
    }

    fun setAvatarUrl(url: String?, glide: RequestManager) {
        // Empty strings are treated as null, so "" clears the image instead of parsing an empty
        // Uri.
        setAvatarUrl(url?.takeIf { it.isNotEmpty() }?.let { Uri.parse(it) }, glide)
    }

    private fun updateAlpha() {
        alpha = if (inProgress) ALPHA_IN_PROGRESS else ALPHA_IDLE
    }
}
