/*
 * Shows a long-lasting Snackbar from a string resource or from text, with an optional single
 * action button. The resource overload resolves the string and passes it on to the text overload.
 */
package ch.beekeeper.sdk.ui.utils

import android.view.View

import androidx.annotation.StringRes

import com.google.android.material.snackbar.Snackbar

internal object SnackbarUtil {

    /**
     * JvmOverloads creates Java overloads for the optional label and action.
     */
    @JvmOverloads
    fun show(
        view: View,
        @StringRes message: Int,
        @StringRes actionLabel: Int = 0,
        action: (() -> Unit)? = null
    ) {
        show(view, view.context.getString(message), actionLabel, action)
    }

    @JvmOverloads
    fun show(
        view: View,
        message: CharSequence,
        @StringRes actionLabel: Int = 0,
        action: (() -> Unit)? = null
    ) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).apply {
            // The button is added only when an action is given; otherwise actionLabel is ignored.
            action?.let {
                setAction(actionLabel) { action.invoke() }
            }
            show()
        }
    }

}
