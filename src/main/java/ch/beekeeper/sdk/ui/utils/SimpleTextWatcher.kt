/*
 * Gives all three TextWatcher callbacks empty bodies, so an abstract subclass such as
 * RemoveFormattingTextWatcher overrides only the one it needs.
 */
package ch.beekeeper.sdk.ui.utils

import android.text.Editable
import android.text.TextWatcher

internal abstract class SimpleTextWatcher : TextWatcher {

    override fun afterTextChanged(s: Editable) {
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

}
