/*
 * Email field that keeps the base behaviour but gives the editable view an email keyboard layout
 * with word suggestions turned off.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.content.Context
import android.text.InputType
import android.view.ViewGroup
import ch.beekeeper.sdk.core.config.BeekeeperColors

class EmailFieldWrapper(context: Context, colors: BeekeeperColors) : FieldWrapper(context, colors) {

    override fun setupViewForEditing(parent: ViewGroup) {
        super.setupViewForEditing(parent)
        valueView!!.inputType = InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }
}
