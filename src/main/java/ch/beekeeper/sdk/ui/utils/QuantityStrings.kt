/*
 * Picks the plural form of a string resource for a quantity, then passes that same quantity to
 * StringFormatter to fill the text.
 */
package ch.beekeeper.sdk.ui.utils

import android.content.Context

import androidx.annotation.PluralsRes

import ch.beekeeper.sdk.core.utils.StringFormatter

object QuantityStrings {
    fun get(context: Context, @PluralsRes res: Int, quantity: Int): CharSequence {
        val string = context.resources.getQuantityString(res, quantity)
        return StringFormatter.format(string, quantity)
    }
}
