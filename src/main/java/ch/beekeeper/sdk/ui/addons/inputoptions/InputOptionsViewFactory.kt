/*
 * Maps an addon input type to its view. Only `single-select` gives a view; any other type returns
 * null, which callers must handle.
 */
package ch.beekeeper.sdk.ui.addons.inputoptions

import android.content.Context

import ch.beekeeper.sdk.core.model.addons.actions.Action

import io.reactivex.Observer

object InputOptionsViewFactory {

    fun createView(context: Context, actions: Observer<Action>, inputType: String): InputOptionsView? {
        return when (inputType) {
            InputOptionsSingleSelectView.INPUT_TYPE -> InputOptionsSingleSelectView(context, actions)
            else -> null
        }
    }

}
