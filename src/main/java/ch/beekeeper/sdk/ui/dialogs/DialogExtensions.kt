/*
 * Shows the dialog only if its context is not a finishing Activity; non-Activity contexts always
 * show. The builder variant returns null when it skips.
 */
package ch.beekeeper.sdk.ui.dialogs

import android.app.Activity
import android.app.Dialog
import androidx.appcompat.app.AlertDialog

fun AlertDialog.Builder.showIfPossible(): AlertDialog? {
    val activity = context as? Activity
    return if (activity?.isFinishing == true) {
        null
    } else {
        show()
    }
}

fun Dialog.showIfPossible() {
    val activity = context as? Activity
    if (activity?.isFinishing == true) {
        return
    } else {
        show()
    }
}
