/*
 * A ProgressBar that tints its indeterminate drawable with the injected link color once, at
 * construction, so later color changes are not picked up.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.widget.ProgressBar
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import javax.inject.Inject

class ThemedProgressSpinner : ProgressBar {

    @Inject
    lateinit var colors: BeekeeperColors

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        // This must run before colors is read below, because reading an unset lateinit property
        // throws.
        injectDependencies(context)

        // Colorize native spinner with link color
        indeterminateDrawable?.setColorFilter(colors.link, PorterDuff.Mode.SRC_IN)
    }
}
