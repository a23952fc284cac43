/*
 * Displays one profile field as a label plus a value area, with the value rendering and editing
 * handed to a FieldWrapper chosen by the field's type. setField decides whether to keep, replace
 * or drop the wrapper and whether the views need rebuilding, then updateViews applies label,
 * required marker, wrapper setup and click handling. The view stays hidden until a field with a
 * wrapper is set. Callers use commitValue to push edits through the wrapper and toggle the
 * required warning separately.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.model.ProfileField
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.ViewUtils
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.fields.FieldWrapper

import javax.inject.Inject

import kotterknife.bindView

class ProfileFieldView(context: Context): RelativeLayout(context) {

    @Inject
    lateinit var colors: BeekeeperColors

    private val nameView by bindView<TextView>(R.id.profile_field_name)
    private val valueContainerView by bindView<ViewGroup>(R.id.profile_field_value_container)
    private val requiredWarning by bindView<View>(R.id.profile_field_required_warning)
    private val requiredIndicator by bindView<View>(R.id.profile_field_required_indicator)
    private val baseView: View

    private var editable = false
    private var field: ProfileField? = null
    private var fieldWrapper: FieldWrapper? = null

    /**
     * Dependencies are injected before anything else, because colors is read when a wrapper is
     * created in setField.
     */
    init {
        injectDependencies(context)
        baseView = setContentView(R.layout.customviews_profile_field_view)
        setPadding(dimen(R.dimen.material_std_dim_16dp), dimen(R.dimen.material_std_dim_4dp), dimen(R.dimen.material_std_dim_16dp), 0)
        setVisible(false)
    }

    /**
     * The wrapper is kept when the new field has the same type as the old one, rebuilt on the
     * first field or a type change, and dropped for null.
     */
    fun setField(field: ProfileField?, editable: Boolean) {
        var shouldUpdate = true
        when {
            field == null -> {
                fieldWrapper = null
            }
            this.field == null || field.type != this.field?.type  -> {
                fieldWrapper = FieldWrapper.newInstance(context, colors, field.type)
            }
        }
        fieldWrapper?.profileField = field!!

        if (this.field != null && field != null) {
            // If value, label and editable flag match the previous call, the views are not rebuilt.
            // The wrapper still receives the new field above.
            if (this.field?.value == field.value && this.field?.label == field.label && this.editable == editable) {
                shouldUpdate = false
            }
        }

        // The previous field and editable flag are overwritten only after the comparison above,
        // which needs them.
        this.field = field
        this.editable = editable

        if (shouldUpdate) {
            updateViews()
        }
    }

    /**
     * Both field and wrapper are needed to show anything; otherwise the whole view is hidden.
     */
    private fun updateViews() {
        val field = this.field
        val fieldWrapper = this.fieldWrapper
        if (field != null && fieldWrapper != null) {
            setVisible(true)
            nameView.text = field.label
            // The required marker only appears while editing.
            requiredIndicator.setVisible(field.isRequired && editable)
            fieldWrapper.setup(valueContainerView, editable)
            updateClickListener()
        } else {
            setVisible(false)
        }
    }

    /**
     * In edit mode a tap anywhere on the layout goes to the wrapper's onClick; otherwise the
     * listener is cleared.
     */
    private fun updateClickListener() {
        if (editable) {
            ViewUtils.setOnClickListener(baseView, {
                fieldWrapper?.onClick()
            })
        } else {
            ViewUtils.setOnClickListener(baseView, null)
        }
    }

    /**
     * Without a field there is nothing to commit; the wrapper writes the value.
     */
    fun commitValue() {
        if (field == null) {
            return
        }
        fieldWrapper?.commitValue()
    }

    /**
     * The warning is independent of setField and updateViews, so it stays until
     * hideRequiredWarning is called.
     */
    fun showRequiredWarning() {
        requiredWarning.setVisible(true)
    }

    fun hideRequiredWarning() {
        requiredWarning.setVisible(false)
    }
}
