/*
 * Card view for a Link that shows its title, an optional description, a preview image or
 * placeholder, and the URL, and opens the URL when tapped. setAttachment stores the link and reset
 * clears it, and both then rebuild the view through updateViews. The Glide RequestManager comes
 * from the caller, while colors and credentials are injected fields. The init block reads colors,
 * so injection must already have happened when it runs.
 */
package ch.beekeeper.sdk.ui.customviews

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.Link
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.glide.RoundedCornersTransformation
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import javax.inject.Inject
import kotterknife.bindView

/**
 * The constructor takes a RequestManager instead of an AttributeSet, so this view cannot be
 * inflated from XML.
 */
@SuppressLint("ViewConstructor")
class LinkView(context: Context, private val glide: RequestManager) : AttachmentView<Link>(context) {

    @Inject lateinit var colors: BeekeeperColors

    @Inject lateinit var credentials: BeekeeperCredentials

    /**
     * While this is null, the whole view stays hidden.
     */
    private var link: Link? = null

    private val titleView: TextView by bindView(R.id.beekeeper_linkview_title)
    private val descriptionView: TextView by bindView(R.id.beekeeper_linkview_description)
    private val iconView: ImageView by bindView(R.id.beekeeper_linkview_icon)
    private val urlView: TextView by bindView(R.id.beekeeper_linkview_url)

    /**
     * This is lazy, so the corner radius is resolved once, on the first image load.
     */
    private val cornersTransformation: RoundedCornersTransformation by lazy {
        RoundedCornersTransformation(context, dimen(R.dimen.cell_corner_radius))
    }

    init {
        setContentView(R.layout.customviews_linkview)
        layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The listener reads link at click time, so a reset view, or a link with a null url,
        // ignores taps.
        setOnClickListener {
            link?.url?.also {
                LinkHandler.handle(context, it)
            }
        }

        titleView.setTextColor(colors.link)
    }

    override fun setAttachment(attachment: Link?) {
        link = attachment
        updateViews()
    }

    override fun reset() {
        link = null
        updateViews()
    }

    private fun updateViews() {
        val link = link
        if (link != null) {
            // The trim drops every character up to and including the space, as Java's String.trim
            // does, so "\n Title\t" becomes "Title".
            titleView.text = link.title.trim { it <= ' ' }
            if (link.description.isNullOrEmpty()) {
                descriptionView.setVisible(false)
            } else {
                descriptionView.setVisible(true)
                descriptionView.text = link.description
            }

            if (link.imageUrl.isNullOrEmpty()) {
                // Any pending load for a previous link is cancelled, so its image cannot replace
                // the placeholder later.
                Glide.clear(iconView)
                iconView.setImageResource(R.drawable.link_placeholder)
                iconView.setColorFilter(color(R.color.default_text_inactive))
            } else {
                GlideUtils.loadUrl(glide, link.imageUrl!!, credentials)
                    .bitmapTransform(CenterCrop(context), cornersTransformation)
                    .into(iconView)
                // This clears the tint that the placeholder branch applies; without it the loaded
                // image would stay greyed.
                iconView.colorFilter = null
            }
            urlView.text = link.url
            setVisible(true)
        } else {
            // The same clearing happens here, so a stale image is not left in the hidden view.
            Glide.clear(iconView)
            iconView.setImageDrawable(null)
            setVisible(false)
        }
    }
}
