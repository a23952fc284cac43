/*
 * Shows and edits a profile field whose value is the decimal string of a dropdown option's integer
 * key. Viewing maps that key to the option's text in the base TextView. Editing builds a Spinner
 * with a blank entry followed by the field's options and preselects the stored key, and
 * commitValue writes the selected option's key back.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.DropdownOption
import ch.beekeeper.sdk.core.model.ProfileField
import ch.beekeeper.sdk.ui.R

class DropdownFieldWrapper(context: Context, colors: BeekeeperColors) : FieldWrapper(context, colors) {

    /**
     * Set only by setupViewForEditing; calling commitValue or onClick before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var spinner: Spinner

    override fun showValueForViewing() {
        val selectedOption = getSelectedOption(profileField)
        valueView!!.text = selectedOption
    }

    private fun getSelectedOption(profileField: ProfileField): String? {
        // A non-numeric value, or a key that matches no option, yields null, which shows as empty
        // text.
        val selectedValue = profileField.value?.toIntOrNull()
        var selectedOption: String? = null
        if (selectedValue != null) {
            selectedOption = profileField.options.firstOrNull { it.key != null && selectedValue == it.key }?.value
        }
        return selectedOption
    }

    override fun setupViewForEditing(parent: ViewGroup) {
        val contentView = LayoutInflater.from(context).inflate(R.layout.profile_custom_field_value_dropdown, null)
        spinner = contentView as Spinner
        parent.addView(spinner)
    }

    override fun showValueForEditing() {
        val options = profileField.options
        val values = mutableListOf<DropdownOption>()
        // The blank first entry takes position 0, which the spinner shows when nothing is
        // preselected.
        values.add(DropdownOption())
        values.addAll(options)

        // ArrayAdapter renders each DropdownOption through its toString().
        val adapter = ArrayAdapter(context, R.layout.profile_custom_field_spinner_item, values)
        adapter.setDropDownViewResource(R.layout.profile_custom_field_spinner_dropdown_item)

        spinner.adapter = adapter

        profileField.value?.let {
            val selectedValueToFind = it.toIntOrNull()
            val selectedValuePosition = if (selectedValueToFind != null) {
                // Searching values rather than options keeps the index aligned with the adapter,
                // which includes the leading blank entry; e.g. a stored "7" that matches
                // options[1] selects position 2.
                values.indexOfFirst { option -> option.key != null && selectedValueToFind == option.key }
                    .takeIf { position -> position != -1 }
            } else {
                null
            }

            if (selectedValuePosition != null) {
                spinner.setSelection(selectedValuePosition)
            }
        }
    }

    override fun commitValue() {
        val selectedOption = spinner.selectedItem as DropdownOption?
        val selectedKey = selectedOption?.key
            // No selection, or an option without a key, commits null rather than an empty string.
            val selectedKeyToSet = if (selectedOption != null && selectedKey != null) {
                  selectedKey.toString()
            } else {
                null
            }
        profileField.value = selectedKeyToSet
    }

    override fun onClick() {
        spinner.performClick()
    }
}
