/*
 * Renders post labels, highlighting the one that matches markedLabel (case-insensitive) with the
 * link text colour and cell background. Clicks on any other label open a stream filtered by that
 * label, but only once streamId is set. Setting either property calls dataChanged so the labels
 * are drawn again.
 */
package ch.beekeeper.sdk.ui.adapters

import android.content.Context

import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity
import ch.beekeeper.sdk.ui.utils.extensions.color
import ch.beekeeper.sdk.ui.utils.extensions.startActivity

class PostLabelAdapter(context: Context) : LabelAdapter(context) {

    var streamId: Int? = null
        set(value) {
            field = value
            dataChanged()
        }

    var markedLabel: String? = null
        set(value) {
            field = value
            dataChanged()
        }

    private fun isMarked(label: String) = label.equals(markedLabel, ignoreCase = true)

    override fun getLabelTextColor(label: String) = if (isMarked(label)) colors.link else super.getLabelTextColor(label)

    override fun getLabelBackgroundColor(label: String) = if (isMarked(label)) {
        context.color(R.color.cell_background)
    } else {
        super.getLabelBackgroundColor(label)
    }

    override fun onLabelClick(label: String) {
        // A click on the marked label does nothing. If the current screen is already a filtered
        // stream, it is finished first, so each new filter replaces the old screen instead of
        // stacking on it.
        if (streamId != null && !isMarked(label)) {
            (context as? StreamFilteredByLabelActivity)?.finish()
            StreamFilteredByLabelActivity.IntentBuilder(context, streamId!!, label).build().startActivity(context)
        }
    }
}
