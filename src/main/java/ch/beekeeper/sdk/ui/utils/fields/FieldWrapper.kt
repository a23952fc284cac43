/*
 * Base class for the views that show and edit one ProfileField, chosen by type string in
 * newInstance. setup clears the parent and then runs either the viewing pair or the editing pair
 * of setup and show methods, so profileField must be assigned before it. While editing, onClick
 * focuses the field and commitValue copies the view's content back into profileField.value.
 * Subclasses override these steps per type.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.ProfileField
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.showSoftKeyboard

abstract class FieldWrapper(protected val context: Context, protected val colors: BeekeeperColors) {

    lateinit var profileField: ProfileField
    /**
     * Set by the base setup methods; subclasses that build their own view may leave it unset.
     */
    internal var valueView: TextView? = null

    /**
     * Removing all views first lets setup run again, e.g. when switching between viewing and
     * editing, without stacking views.
     */
    fun setup(parent: ViewGroup, editable: Boolean) {
        parent.removeAllViews()
        if (editable) {
            setupViewForEditing(parent)
            showValueForEditing()
        } else {
            setupViewForViewing(parent)
            showValueForViewing()
        }
    }

    protected open fun setupViewForViewing(parent: ViewGroup) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.profile_custom_field_value, null)
        valueView = contentView as TextView
        // LinkMovementMethod makes links in the shown text tappable, coloured with colors.link.
        valueView!!.movementMethod = LinkMovementMethod.getInstance()
        valueView!!.setLinkTextColor(colors.link)
        parent.addView(valueView)
    }

    protected open fun showValueForViewing() {
        valueView!!.text = profileField.value
    }

    protected open fun showValueForEditing() {
        valueView!!.text = profileField.value.orEmpty()
    }

    protected open fun setupViewForEditing(parent: ViewGroup) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.profile_custom_field_value_editable, null)
        valueView = contentView as TextView
        parent.addView(valueView)
    }

    open fun commitValue() {
        // Copies the text verbatim, so a cleared field commits "" rather than null.
        profileField.value = valueView!!.text.toString()
    }

    open fun onClick() {
        valueView?.showSoftKeyboard()

        (valueView as? EditText)?.run {
            // The cursor needs to be at the end of the text
            if (selectionStart == 0) {
                setSelection(length())
            }
        }
    }

    companion object {

        fun newInstance(context: Context, colors: BeekeeperColors, fieldType: String): FieldWrapper {
            // Matches exact lowercase type strings; any unknown type falls back to a plain text
            // field.
            return when (fieldType) {
                "text" -> TextFieldWrapper(context, colors)
                "number" -> NumberFieldWrapper(context, colors)
                "textarea" -> TextareaFieldWrapper(context, colors)
                "dropdown" -> DropdownFieldWrapper(context, colors)
                "date" -> DateFieldWrapper(context, colors)
                "email" -> EmailFieldWrapper(context, colors)
                "phone" -> PhoneFieldWrapper(context, colors)
                else -> TextFieldWrapper(context, colors)
            }
        }
    }
}
