/*
 * Builds a change-password dialog that checks input locally, submits it through UserController and
 * reports the outcome. The input views and the positive button are looked up in the show listener,
 * once the dialog's content and buttons are in place. Setting the positive button's own click
 * listener replaces the default handler, so a tap no longer closes the dialog by itself. The
 * dialog then closes only on success, on Cancel, or when the forgot-password link opens the
 * tenant's page in an external viewer.
 */
package ch.beekeeper.sdk.ui.dialogs

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.controllers.UserController
import com.google.android.material.snackbar.Snackbar

object PasswordDialog {

    fun build(
        baseView: View,
        userController: UserController,
        tenantDomain: String
    ): Dialog {
        val dialog = AlertDialog.Builder(baseView.context)
            .setView(R.layout.password_change_dialog)
            .setTitle(R.string.title_change_password)
            .setPositiveButton(R.string.btn_ok, null)
            .setNegativeButton(R.string.btn_cancel, null)
            .create()

        dialog.setOnShowListener {
            val errorView = dialog.findViewById<TextView>(R.id.password_error)!!
            val oldPassword = dialog.findViewById<EditText>(R.id.input_password_old)!!
            val newPassword1 = dialog.findViewById<EditText>(R.id.input_password_new)!!
            val newPassword2 = dialog.findViewById<EditText>(R.id.input_password_new_repeat)!!
            val forgotPassword = dialog.findViewById<TextView>(R.id.forgot_password)!!

            val button = dialog.getButton(AlertDialog.BUTTON_POSITIVE)!!

            // The link takes the positive button's text colour so it matches the theme's button
            // styling.
            forgotPassword.setTextColor(button.currentTextColor)
            forgotPassword.setOnClickListener {
                openForgotPasswordPage(baseView.context, tenantDomain)
                dialog.dismiss()
            }
            button.setOnClickListener {
                if (newPassword1.text.toString().isEmpty()) {
                    // Nothing to submit without a new password
                } else if (newPassword1.text.toString() != newPassword2.text.toString()) {
                    // On a mismatch, the error is shown and no request is sent.
                    errorView.setText(R.string.error_passwords_dont_match)
                } else {
                    // The button is disabled during the request to block duplicate submissions.
                    // always() enables it again whether the call succeeds or fails.
                    button.isEnabled = false

                    userController.updatePassword(
                        oldPassword.text.toString(),
                        newPassword1.text.toString()
                    )
                        .done {
                            dialog.dismiss()
                            Snackbar.make(
                                baseView, R.string.warning_password_changed, Snackbar.LENGTH_LONG
                            ).show()
                        }
                        .fail { error ->
                            if (error.isBadRequest) {
                                // A bad-request error's own message is shown as is. Every other
                                // failure shows the generic connection text.
                                errorView.text = error.message
                            } else {
                                errorView.setText(R.string.error_connection_generic)
                            }
                        }
                        .always { _, _, _ -> button.isEnabled = true }
                }
            }
        }
        return dialog
    }

    private fun openForgotPasswordPage(
        context: Context,
        tenantDomain: String
    ) {
        // The page address is the tenant's base URL with the path segment forgot-password
        // appended. It is opened by whichever app handles ACTION_VIEW.
        val uri = BeekeeperUrls.getBaseUrl(tenantDomain).buildUpon()
            .appendPath("forgot-password")
            .build()
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
