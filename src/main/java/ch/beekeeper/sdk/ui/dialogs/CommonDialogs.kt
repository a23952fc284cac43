/*
 * Builds and shows the app's common alert and progress dialogs. The Maybe-returning helpers each
 * wrap one dialog in Maybe.create. Pressing OK (or, for the message dialog, any dismissal) emits
 * success. A dismissal without a choice completes the Maybe empty. When showIfPossible yields
 * null, the Maybe also completes empty.
 */
package ch.beekeeper.sdk.ui.dialogs

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.widget.EditText
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import ch.beekeeper.sdk.ui.R
import io.reactivex.Maybe

object CommonDialogs {

    /**
     * Every button dismisses the dialog before running its callback. Neutral only closes the
     * dialog, so both listeners stay uncalled.
     */
    fun createDiscardWarning(
        context: Context,
        saveListener: (() -> Unit)?,
        discardListener: (() -> Unit)?,
    ): AlertDialog {
        return AlertDialog.Builder(context)
            .setTitle(context.getString(R.string.title_pending_changes))
            .setMessage(R.string.warning_pending_changes)
            .setPositiveButton(R.string.btn_save) { dialog, _ ->
                dialog.dismiss()
                saveListener?.invoke()
            }
            .setNegativeButton(R.string.btn_discard) { dialog, _ ->
                dialog.dismiss()
                discardListener?.invoke()
            }
            .setNeutralButton(R.string.btn_cancel, null)
            .create()
    }

    @JvmOverloads
    fun showProgressDialog(context: Context, @StringRes message: Int = R.string.status_pending): ProgressDialog? {
        // A finishing Activity gets null instead of a dialog. Non-Activity contexts always get
        // one.
        return if ((context as? Activity)?.isFinishing == true) {
            null
        } else {
            ProgressDialog.show(context, null, context.getString(message))
        }
    }

    /**
     * Success is emitted on any dismissal, so OK, back press and an outside tap all count alike.
     */
    fun showMessageDialog(context: Context, message: CharSequence): Maybe<Unit> = Maybe.create<Unit> { emitter ->
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.btn_ok, null)
            .setOnDismissListener { emitter.onSuccess(Unit) }
            .showIfPossible()
            ?: emitter.onComplete()
    }

    /**
     * OK emits success before the dismiss listener fires, so the later onComplete is ignored by
     * the already finished emitter. Cancel or back press completes it empty.
     */
    fun showConfirmDialog(context: Context, message: CharSequence): Maybe<Unit> = Maybe.create<Unit> { emitter ->
        AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(R.string.btn_ok, { _, _ -> emitter.onSuccess(Unit) })
            .setNegativeButton(R.string.btn_cancel, null)
            .setOnDismissListener { emitter.onComplete() }
            .showIfPossible()
            ?: emitter.onComplete()
    }

    fun showPasswordDialog(context: Context): Maybe<Pair<String, String>> =
        Maybe.create<Pair<String, String>> { emitter ->
            AlertDialog.Builder(context)
                .setView(R.layout.password_dialog)
                .setPositiveButton(R.string.btn_ok) { dialog, _ ->
                    (dialog as AlertDialog).apply {
                        // The views are looked up inside the click handler, after the dialog has
                        // inflated its layout. The !! throws if the layout lacks the id.
                        val username = findViewById<EditText>(R.id.input_username)!!.text.toString()
                        val password = findViewById<EditText>(R.id.input_password)!!.text.toString()
                        emitter.onSuccess(username to password)
                    }
                }
                .setNegativeButton(R.string.btn_cancel, null)
                .setOnDismissListener { emitter.onComplete() }
                .showIfPossible()
                ?: emitter.onComplete()
        }

}
