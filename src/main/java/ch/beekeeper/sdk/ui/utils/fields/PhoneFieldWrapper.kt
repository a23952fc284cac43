/*
 * Phone field that only switches the editable view to a phone keyboard; the value is still
 * committed as the raw text string.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import ch.beekeeper.sdk.core.config.BeekeeperColors

class PhoneFieldWrapper(context: Context, colors: BeekeeperColors) : FieldWrapper(context, colors) {

    override fun setupViewForEditing(parent: ViewGroup) {
        super.setupViewForEditing(parent)
        valueView!!.inputType = InputType.TYPE_CLASS_PHONE
    }
}
