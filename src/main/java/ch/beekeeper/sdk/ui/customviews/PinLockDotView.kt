/*
 * Round PIN dot whose filled flag swaps its image between filled and empty drawables.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import kotlin.properties.Delegates

internal class PinLockDotView(context: Context) : AppCompatImageView(context) {

    var filled: Boolean by Delegates.observable(false) { _, _, newValue ->
        setImageResource(if (newValue) R.drawable.pin_lock_dot_filled else R.drawable.pin_lock_dot_empty)
    }

    init {
        val dotSize = dimen(R.dimen.pin_lock_dot_size)
        val layoutParams = LinearLayout.LayoutParams(dotSize, dotSize)
        // Half the dot size on each side: for a 12 px dot, 6 px margins give a 12 px gap between
        // neighbouring dots in a LinearLayout.
        layoutParams.leftMargin = dotSize / 2
        layoutParams.rightMargin = layoutParams.leftMargin

        setLayoutParams(layoutParams)
        setImageResource(R.drawable.pin_lock_dot_empty)
    }
}
