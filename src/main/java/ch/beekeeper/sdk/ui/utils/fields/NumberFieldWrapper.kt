/*
 * Numeric field that only switches the editable view to a number keyboard; the value is still
 * committed as the raw text string.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import ch.beekeeper.sdk.core.config.BeekeeperColors

class NumberFieldWrapper(context: Context, colors: BeekeeperColors) : FieldWrapper(context, colors) {

    override fun setupViewForEditing(parent: ViewGroup) {
        super.setupViewForEditing(parent)
        valueView!!.inputType = InputType.TYPE_CLASS_NUMBER
    }
}
