/*
 * A tappable vertical row with an icon, a main text line, an optional subtext line and top/bottom
 * dividers, built by inflating a layout into itself. Every constructor funnels into init, which
 * injects credentials, inflates the layout, reads the XML attributes and then applies default
 * colors. The icon is kept as a drawable plus a tint color, and updateIcon redraws it whenever
 * either one changes. URL icons go straight into the image view through Glide and do not touch
 * that stored drawable.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.GlideUtils
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.IconFilter
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.drawable
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.glide.RoundImageTransformation
import ch.beekeeper.sdk.ui.utils.glide.RoundedCornersTransformation

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.engine.DiskCacheStrategy

import javax.inject.Inject

import kotterknife.bindView

open class IconButton : LinearLayout {

    /**
     * Bound lazily by id, so these views may only be touched after setContentView in init has
     * inflated the layout.
     */
    private val mainTextView: TextView by bindView(R.id.beekeeper_icon_button_main_text)

    private val subtextView: TextView by bindView(R.id.beekeeper_icon_button_subtext)

    private val iconView: ImageView by bindView(R.id.beekeeper_icon_button_icon)

    private val topDivider: View by bindView(R.id.beekeeper_icon_button_top_divider)
    private val bottomDivider: View by bindView(R.id.beekeeper_icon_button_bottom_divider)

    /**
     * Last drawable given to setIcon. setRoundedIcon and setRoundedSquareIcon leave it unchanged,
     * so a later updateIcon (for example via setIconColor) drops a loaded URL image and shows this
     * drawable again, or nothing when it is null.
     */
    private var icon: Drawable? = null

    private var iconColor: Int = 0

    @Inject
    lateinit var credentials: BeekeeperCredentials

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        injectDependencies(context)
        setContentView(R.layout.customviews_icon_button)

        setBackgroundResource(ViewUtils.getSelectableItemBackgroundResource(context, false))

        orientation = VERTICAL

        // The local iconColor shadows the field. While the XML icon is being set below, the field
        // is therefore still 0, and the setIconColor call further down filters the icon again with
        // this color.
        val mainTextColor = color(R.color.list_primary_text)
        val subTextColor = color(R.color.list_secondary_text)
        val iconColor = color(R.color.list_secondary_text)

        attrs?.let {
            // The TypedArray is indexed by position in ATTRIBUTE_IDS, hence the indexOf lookups.
            // recycle sits in finally so the array is released even if a read throws.
            val array = context.obtainStyledAttributes(it, ATTRIBUTE_IDS)
            try {
                array.getDrawable(ATTRIBUTE_IDS.indexOf(android.R.attr.src))?.let {
                    setIcon(it)
                }
                setBold(array.getBoolean(ATTRIBUTE_IDS.indexOf(R.attr.bold), false))
                mainText = array.getText(ATTRIBUTE_IDS.indexOf(android.R.attr.text))
                // A missing dividers attribute falls back to DEFAULT_DIVIDERS, which shows only
                // the bottom line.
                setDividers(array.getInt(ATTRIBUTE_IDS.indexOf(R.attr.dividers), DEFAULT_DIVIDERS))
            } finally {
                array.recycle()
            }
        } ?: run {
            mainText = null
            setDividers(DEFAULT_DIVIDERS)
        }

        // Order matters here: setMainTextColor also colors the subtext, so setSubtextColor has to
        // come after it to give the subtext its own color.
        setMainTextColor(mainTextColor)
        setIconColor(iconColor)
        setSubtextColor(subTextColor)

        // Starts with the subtext hidden, because the setter hides the view for null.
        subText = null
    }

    var mainText: CharSequence?
        get() = mainTextView.text
        set(value) {
            mainTextView.text = value
        }

    fun setMainText(textResource: Int) {
        mainText = context.getString(textResource)
    }

    var subText: CharSequence?
        get() = subtextView.text
        set(value) {
            // Null or empty text hides the subtext view completely instead of leaving a blank
            // line.
            subtextView.setVisible(!value.isNullOrEmpty())
            subtextView.text = value
        }

    fun setSubtext(textResource: Int) {
        subText = context.getString(textResource)
    }

    fun setBold(bold: Boolean) {
        mainTextView.setTypeface(null, if (bold) Typeface.BOLD else Typeface.NORMAL)
    }

    fun setRoundedIcon(url: String, glide: RequestManager) {
        GlideUtils.loadUrl(glide, url, credentials)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(RoundImageTransformation(context))
                .into(iconView)
    }

    fun setRoundedSquareIcon(url: String, glide: RequestManager) {
        GlideUtils.loadUrl(glide, url, credentials)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .transform(RoundedCornersTransformation(context, dimen(R.dimen.icon_button_corner_radius)))
                .into(iconView)
    }

    fun setIcon(icon: Drawable) {
        this.icon = icon
        updateIcon()
    }

    fun setIcon(iconResource: Int) {
        this.icon = drawable(iconResource)
        updateIcon()
    }

    private fun updateIcon() {
        // Cancels any pending Glide URL load into iconView, so it cannot later overwrite the
        // drawable set here.
        Glide.clear(iconView)
        icon?.let {
            val filteredIcon = IconFilter.applyFilter(it, iconColor)
            iconView.setImageDrawable(filteredIcon)
        } ?: run {
            iconView.setImageDrawable(null)
        }
    }

    fun setIconColor(iconColor: Int) {
        this.iconColor = iconColor
        updateIcon()
    }

    /**
     * Also sets the subtext color, so call setSubtextColor afterwards if the two should differ.
     */
    fun setMainTextColor(textColor: Int) {
        mainTextView.setTextColor(textColor)
        subtextView.setTextColor(textColor)
    }

    fun setSubtextColor(textColor: Int) {
        subtextView.setTextColor(textColor)
    }

    /**
     * dividers is a bit mask: DIVIDERS_TOP (0b100) shows the top line and DIVIDERS_BOTTOM (0b001)
     * shows the bottom one. So 0b101 shows both lines, and DIVIDERS_NONE or 0b010 hides both.
     */
    fun setDividers(dividers: Int) {
        topDivider.setVisible(dividers and DIVIDERS_TOP != 0)
        bottomDivider.setVisible(dividers and DIVIDERS_BOTTOM != 0)
    }

    companion object {

        private val DEFAULT_DIVIDERS = DIVIDERS_BOTTOM

        private val ATTRIBUTE_IDS = intArrayOf(
                android.R.attr.src,
                android.R.attr.text,
                R.attr.bold,
                R.attr.dividers
        )

        const val DIVIDERS_NONE = 0b000
        const val DIVIDERS_BOTTOM = 0b001
        const val DIVIDERS_TOP = 0b100

    }

}
