/*
 * Makes the inherited value view wrap across several lines after the base viewing setup, so long
 * text is not cut to one line.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.content.Context
import android.view.ViewGroup
import ch.beekeeper.sdk.core.config.BeekeeperColors

class TextareaFieldWrapper(context: Context, colors: BeekeeperColors) : FieldWrapper(context, colors) {

    override fun setupViewForViewing(parent: ViewGroup) {
        super.setupViewForViewing(parent)
        valueView!!.setSingleLine(false)
    }

}
