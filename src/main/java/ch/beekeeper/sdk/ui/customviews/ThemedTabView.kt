/*
 * A tab icon that inflates its layout and shows the given drawable tinted with the injected
 * mainContrast color. The icon is dimmed unless active is true.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import javax.inject.Inject
import kotlin.properties.Delegates
import kotterknife.bindView

class ThemedTabView(
    context: Context,
    @DrawableRes iconRes: Int
) : FrameLayout(context) {

    companion object {
        private const val ALPHA_ACTIVE = 1f
        private const val ALPHA_INACTIVE = 0.6f
    }

    @Inject
    lateinit var colors: BeekeeperColors

    internal val icon : ImageView by bindView(R.id.tab_icon)
    /**
     * Each assignment sets the icon alpha to 1 when active and 0.6 when not. The starting value
     * false matches the inactive alpha set in init.
     */
    var active : Boolean by Delegates.observable(false) {
        _, _, value ->
        icon.alpha = if(value) ALPHA_ACTIVE else ALPHA_INACTIVE
    }

    init {
        // Inflation must come first, because icon is looked up in this layout on first access.
        setContentView(R.layout.legacy_tab_view)
        injectDependencies(context)

        icon.setImageResource(iconRes)
        icon.alpha = ALPHA_INACTIVE

        updateColor()
    }

    private fun updateColor() {
        icon.setColorFilter(colors.mainContrast)
    }

}
