/*
 * Holds the app's theme colors as ints parsed from the styling strings in the user preferences
 * config. The singleton parses them once when it is built and again on each update() call, so
 * every holder of the shared instance sees refreshed values in place.
 */
package ch.beekeeper.sdk.core.config

import android.graphics.Color
import androidx.annotation.ColorInt
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.ColorUtils
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class BeekeeperColors @Inject constructor(private val preferences: UserPreferences) {
    @ColorInt
    var main = 0
        private set

    @ColorInt
    var mainContrast = 0
        private set

    @ColorInt
    var background = 0
        private set

    @ColorInt
    var backgroundContrast = 0
        private set

    @ColorInt
    var link = 0
        private set

    @ColorInt
    var linkContrast = 0
        private set

    @ColorInt
    var backgroundHighlighted = 0
        private set

    /**
     * Running update() here means no color is left at its default 0 once the instance exists.
     */
    init {
        update()
    }

    /**
     * Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad value
     * stops the update and leaves the fields set before it already changed.
     */
    fun update() {
        val styling = preferences.config.styling
        main = Color.parseColor(styling.color)
        mainContrast = Color.parseColor(styling.colorContrast)
        background = Color.parseColor(styling.colorBackground)
        backgroundContrast = Color.parseColor(styling.colorBackgroundContrast)
        link = Color.parseColor(styling.colorLink)
        linkContrast = Color.parseColor(styling.colorLinkContrast)
        // This must run after link is assigned, because the highlight is derived from link with
        // the 0.1f factor.
        generateBackgroundHighlighted()
    }

    private fun generateBackgroundHighlighted() {
        backgroundHighlighted = ColorUtils.adjustAlpha(link, 0.1f)
    }
}
