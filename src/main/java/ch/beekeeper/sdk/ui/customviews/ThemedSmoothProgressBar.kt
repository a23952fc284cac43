/*
 * A SmoothProgressBar with the injected link color and a fast-out-slow-in interpolator. It starts
 * stopped and is then driven by a LoadingIndicator: each true starts the animation and shows the
 * bar, and each false stops it progressively.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.destroyer.Destroyable
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.toDestroyable
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import javax.inject.Inject

class ThemedSmoothProgressBar : SmoothProgressBar {

    @Inject
    lateinit var colors: BeekeeperColors

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        injectDependencies(context)
        setSmoothProgressDrawableInterpolator(FastOutSlowInInterpolator())
        // Keeps the bar stopped until a loading signal arrives.
        progressiveStop()
        setSmoothProgressDrawableColor(colors.link)
    }

    /**
     * The returned Destroyable wraps the subscription. Visibility is set only for true and is
     * never reset here for false.
     */
    fun attachLoadingIndicator(loadingIndicator: LoadingIndicator): Destroyable =
        loadingIndicator.onChanged.subscribe { loading ->
            if (loading) {
                progressiveStart()
                setVisible(true)
            } else {
                progressiveStop()
            }
        }.toDestroyable()
}
