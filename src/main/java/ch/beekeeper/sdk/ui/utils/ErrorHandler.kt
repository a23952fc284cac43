/*
 * Logs every error it is given and, once baseView is set, shows a message for it as a snackbar or
 * an alert dialog. Callers either pass an error with an optional message resource, or configure a
 * Builder and pass that. Both paths end in handle(builder), which logs first, then skips
 * authentication errors and, unless told otherwise, errors raised while offline. It then picks the
 * message text and hands it to the snackbar or dialog path. baseView is shared state read by every
 * display step, so it must stay set for the whole call.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context
import android.view.View
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import ch.beekeeper.sdk.core.network.ConnectivityService
import ch.beekeeper.sdk.core.utils.extensions.logException
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.dialogs.showIfPossible
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ErrorHandler @Inject constructor(
    private val network: ConnectivityService,
) {
    /**
     * View used to show error snackbars and as the context for error dialogs.
     * Errors are only logged while it is not set.
     */
    var baseView: View? = null

    fun handle(error: Throwable) {
        handle(Builder(error))
    }

    fun handle(error: Throwable, @StringRes messageResId: Int) {
        handle(Builder(error).message(messageResId))
    }

    fun handle(builder: Builder) {
        builder.error?.let {
            logException(it)
        }

        // The error is logged before this check, so errors are still recorded when no view is
        // attached.
        if (baseView == null) return

        if (shouldShowError(builder)) {
            // This branch is reached offline only via ignoreOffline() or dialog(); the builder's
            // own message is then replaced by the no-connection text.
            val message = if (!network.isOnline) {
                getString(R.string.error_no_connection)
            } else {
                val context = baseView!!.context
                builder.getMessage(context)
            }

            showErrorMessage(message, builder.dialog, builder.retryAction, builder.cancelAction)
        }
    }

    private fun shouldShowError(builder: Builder): Boolean {
        // The safe cast yields null for any other throwable, and "== true" turns that null into
        // false, so only service exceptions flagged as authentication errors are suppressed.
        val isAuthenticationError = (builder.error as? BeekeeperServiceException)?.isAuthenticationError == true
        // Example: offline with a plain builder gives false and nothing is shown; offline with
        // dialog() set gives true.
        return !isAuthenticationError && (network.isOnline || builder.ignoreOffline || builder.dialog)
    }

    private fun showErrorMessage(
        message: CharSequence?,
        dialog: Boolean,
        retryAction: (() -> Unit)?,
        cancelAction: (() -> Unit)?,
    ) {
        // A builder with neither text nor resource id gives null here, so nothing is shown even
        // though the error was logged.
        if (message == null) return
        if (dialog) {
            showErrorDialog(message, retryAction, cancelAction)
        } else {
            SnackbarUtil.show(baseView!!, message)
        }
    }

    private fun showErrorDialog(
        message: CharSequence,
        retryAction: (() -> Unit)?,
        cancelAction: (() -> Unit)?,
    ) {
        val context = baseView!!.context
        val builder = AlertDialog.Builder(context)
            .setMessage(message)

        // Cancel calls dialog.cancel(), which fires the cancel listener below; Retry only
        // dismisses the dialog, so cancelAction does not run after a retry.
        if (retryAction != null) {
            builder.setPositiveButton(R.string.btn_retry) { _, _ ->
                retryAction.invoke()
            }.setNegativeButton(R.string.btn_cancel) { dialog, _ ->
                dialog.cancel()
            }
        } else {
            builder.setPositiveButton(R.string.btn_ok) { dialog, _ ->
                dialog.cancel()
            }
        }

        // This also fires when the user cancels with back or an outside touch, not only through
        // the Cancel or OK buttons.
        builder.setOnCancelListener {
            cancelAction?.invoke()
        }
        builder.showIfPossible()
    }

    /**
     * Returns null when no view is attached.
     */
    private fun getString(@StringRes resId: Int): String? {
        return baseView?.context?.getString(resId)
    }


    /**
     * Options for one error report; the setters are private, so the values change only through the
     * chained methods below.
     */
    class Builder(val error: Throwable? = null) {
        var message: CharSequence? = null
            private set
        var messageResId: Int = 0
            private set
        var dialog: Boolean = false
            private set
        var retryAction: (() -> Unit)? = null
            private set
        var cancelAction: (() -> Unit)? = null
            private set
        var ignoreOffline: Boolean = false
            private set

        /**
         * Text and resource id exclude each other: whichever message() call came last wins.
         */
        fun message(@StringRes resId: Int): Builder {
            messageResId = resId
            message = null
            return this
        }

        fun message(message: CharSequence?): Builder {
            this.message = message
            messageResId = 0
            return this
        }

        fun dialog(): Builder {
            dialog = true
            return this
        }

        fun retry(action: (() -> Unit)?): Builder {
            retryAction = action
            return this
        }

        fun cancel(action: (() -> Unit)?): Builder {
            cancelAction = action
            return this
        }

        fun ignoreOffline(): Builder {
            ignoreOffline = true
            return this
        }

        /**
         * Text takes priority; a resource id of 0 counts as unset, so a builder with neither
         * returns null.
         */
        fun getMessage(context: Context): CharSequence? {
            return message ?: messageResId.takeIf { it != 0 }?.let { context.getString(it) }
        }
    }
}
