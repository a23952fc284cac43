/*
 * Button that shows its text label while idle and a progress spinner while a promise tracked by
 * LoadingIndicator is pending. withPromise passes the promise to the indicator. The indicator's
 * change events call updateViews through a subscription owned by the Restarter, and start and stop
 * are forwarded to that Restarter. Visibility changes also rerun updateViews, so the child views
 * follow both the loading state and the button's own visibility.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.utils.LoadingIndicator
import ch.beekeeper.sdk.ui.utils.extensions.setContentView
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.Restartable
import ch.beekeeper.sdk.ui.utils.restarter.Restarter
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil
import javax.inject.Inject
import kotterknife.bindView
import org.jdeferred.Promise

class LoadingButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), Restartable {

    @Inject lateinit var colors: BeekeeperColors

    private val loadingView: ThemedProgressSpinner by bindView(R.id.beekeeper_loading_button_loading)
    private val textView: TextView by bindView(R.id.beekeeper_loading_button_text)

    private val loadingIndicator = LoadingIndicator()
    private val restarter = Restarter()

    init {
        // Must run before textView.setTextColor below, which reads the injected colors.
        injectDependencies(context)
        setContentView(R.layout.loading_button)
        textView.setTextColor(colors.link)
        // The restarter owns this subscription, so its lifetime follows start and stop.
        restarter.own(RestarterUtil.attach(loadingIndicator.onChanged) { updateViews() })
    }

    fun <T, U, V> withPromise(promise: Promise<T, U, V>) = loadingIndicator.withPromise(promise)

    fun setText(resId: Int) {
        textView.setText(resId)
    }

    /**
     * The override keeps both children hidden while the button itself is not VISIBLE.
     */
    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        updateViews()
    }

    /**
     * The button shows at most one child: text when idle and visible, the spinner when in progress
     * and visible, and neither when it is not visible.
     */
    private fun updateViews() {
        textView.setVisible(!loadingIndicator.isInProgress && visibility == View.VISIBLE)
        loadingView.setVisible(loadingIndicator.isInProgress && visibility == View.VISIBLE)
    }

    override fun start() {
        restarter.start()
    }

    override fun stop() {
        restarter.stop()
    }
}
