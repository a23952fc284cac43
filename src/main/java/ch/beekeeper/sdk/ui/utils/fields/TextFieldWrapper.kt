/*
 * Plain text field that uses every FieldWrapper default unchanged.
 */
package ch.beekeeper.sdk.ui.utils.fields

import android.content.Context
import ch.beekeeper.sdk.core.config.BeekeeperColors

class TextFieldWrapper(context: Context, colors: BeekeeperColors) : FieldWrapper(context, colors)
