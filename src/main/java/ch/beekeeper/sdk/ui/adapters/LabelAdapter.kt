/*
 * Renders a list of label strings as bordered chips for a flow layout, plus the abbreviation view
 * the layout asks for. Setting labels replaces the backing list and calls dataChanged, and count
 * and getItemView read that same list by position. Colors and analytics are injected in init from
 * the context, so they are set before any view is built. Subclasses decide what a click on a label
 * does and may override the fill and text colors.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.dimen

import javax.inject.Inject

/**
 * Adapter to display a view with the set of labels
 *
 * This class is for internal use only
 * @suppress
 */
abstract class LabelAdapter(
        val context: Context,
) : FlowLayoutAdapter() {

    /**
     * The getter returns a copy, so callers cannot change the backing list without going through
     * the setter and its dataChanged call.
     */
    var labels: List<String>
        get() = labelField.toList()
        set(value) {
            labelField.clear()
            labelField.addAll(value)
            dataChanged()
        }

    protected val labelField: MutableList<String> = mutableListOf()

    protected abstract fun onLabelClick(label: String)

    var abbreviationViewClickListener: ((View) -> Unit)? = null

    override val count: Int get() = labelField.size

    private var layoutParams: ViewGroup.LayoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
    )

    @Inject
    lateinit var analytics: Analytics

    @Inject
    lateinit var colors: BeekeeperColors

    init {
        injectDependencies(context)
    }

    override fun getItemView(view: View?, parent: ViewGroup, position: Int): View {
        val label = labelField[position]
        val labelView = view ?: LayoutInflater.from(context).inflate(R.layout.label_view, parent, false)
        val text = labelView.findViewById<View>(R.id.label_text) as TextView
        text.text = label

        // The border always uses the link color, but the fill comes from getLabelBackgroundColor.
        // An override therefore changes only the fill and keeps the link-colored border.
        val background = GradientDrawable().apply {
            val strokeWidth = context.dimen(R.dimen.label_stroke_width)
            setStroke(strokeWidth, this@LabelAdapter.colors.link)
        }

        text.setTextColor(getLabelTextColor(label))
        background.setColor(getLabelBackgroundColor(label))
        labelView.background = background
        text.setOnClickListener { onLabelClick(label) }
        labelView.layoutParams = layoutParams
        return labelView
    }

    protected open fun getLabelBackgroundColor(label: String): Int = colors.link
    protected open fun getLabelTextColor(label: String): Int = colors.linkContrast

    override fun getAbbreviationView(parent: ViewGroup): View {
        val labelView = LayoutInflater.from(context).inflate(R.layout.label_abbreviation_view, parent, false)
        // The listener is attached only if it is set before this view is created. Setting it later
        // does not reach views already returned.
        abbreviationViewClickListener?.run { labelView.setOnClickListener(this) }
        return labelView
    }
}
