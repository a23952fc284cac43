/*
 * Shows the details of one stream: its notification subscription state and its highlighted labels.
 * The stream id comes from the arguments set by Builder, and a StreamController owned by destroyer
 * supplies one lazily fetched streamData object that every method here reads. In onCreate,
 * updateViews is attached to streamData through RestarterUtil, and a DataLoader is set up to
 * refresh it; both are owned by restarter. Views are wired later in onViewCreated. Refreshes,
 * subscription toggles and the progress bar all share loadingIndicator.
 */
package ch.beekeeper.sdk.ui.fragments

import android.os.Bundle
import android.view.View
import android.widget.TextView

import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.core.utils.extensions.toStringList
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.PostLabelAdapter
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.customviews.FlowLayout
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.ErrorHandler
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.dimen
import ch.beekeeper.sdk.ui.utils.extensions.setVisible
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import kotterknife.bindView

class StreamDetailsFragment : BaseFragment() {

    /**
     * Read lazily from the arguments on first use; a Bundle without the key yields 0.
     */
    private val streamId: Int by lazy { args.getInt(ARG_STREAM_ID) }

    private val notificationsButton: IconButton by bindView(R.id.btn_stream_notification_settings)
    private val highlightedLabelsContainer: View by bindView(R.id.stream_highlighted_labels_container)
    private val highlightedLabelsTitle: TextView by bindView(R.id.stream_highlighted_labels_title)
    private val highlightedLabelsView: FlowLayout by bindView(R.id.stream_highlighted_labels)
    private val progressBar: ThemedSmoothProgressBar by bindView(R.id.progress_bar)

    /**
     * context!! throws if this is first touched while the fragment is detached; updateViews
     * refills this one instance, which the FlowLayout displays.
     */
    private val labelAdapter: PostLabelAdapter by lazy { PostLabelAdapter(context!!) }

    private val streamController by lazy {
        destroyer.own(StreamController(context!!))
    }
    /**
     * Fetched once and reused, so the loader, the subscription toggle and updateViews all work on
     * the same object.
     */
    private val streamData by lazy { streamController.getStream(streamId) }

    private val horizontalLabelSpacing by lazy { dimen(R.dimen.label_spacing_horizontal) }
    private val verticalLabelSpacing by lazy { dimen(R.dimen.label_spacing_vertical) }

    override val layoutResource = R.layout.stream_details_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Touching streamData here creates streamController and calls context!!, so this has to
        // run after super.onCreate while the fragment is attached.
        restarter.own(RestarterUtil.attach(streamData) { updateViews() })

        setupDataLoading()
    }

    private fun setupDataLoading() {
        // The loader passes a retry count into the lambda, and an update starts only when the
        // controller reports that streamData needs one.
        restarter.own(DataLoader(context!!) { retryCount ->
            streamController.shouldUpdate(streamData).onTrue {
                streamController.update(streamData)
                    .fail { error ->
                        // Only the first attempt reports a failure
                        if (retryCount == 0) {
                            errorHandler.handle(error, R.string.error_failed_to_load_stream)
                        }
                    }
                    .attachTo(loadingIndicator)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        highlightedLabelsView.adapter = labelAdapter
        highlightedLabelsView.paddingHorizontal = horizontalLabelSpacing
        highlightedLabelsView.paddingVertical = verticalLabelSpacing

        notificationsButton.setOnClickListener { changeSubscription() }

        // The bar follows the same loadingIndicator that refreshes and subscription changes attach
        // to.
        destroyer.own(progressBar.attachLoadingIndicator(loadingIndicator))
    }

    private fun changeSubscription() {
        // Does nothing while the stream has not loaded, and self!! throws if a loaded stream has
        // no self.
        streamData.item?.let { stream ->
            val subscribe = !stream.self!!.isSubscribed
            streamController.changeSubscription(streamId, subscribe)
                .fail { error ->
                    errorHandler.handle(
                        ErrorHandler.Builder(error)
                            .message(R.string.error_failed_to_change_stream_notification_settings)
                            .ignoreOffline()
                    )
                }
                .attachTo(loadingIndicator)
        }
    }

    private fun updateViews() {
        // Leaves the views as they are while the item is still null.
        streamData.item?.let { stream ->
            val isSubscribed = stream.self!!.isSubscribed

            notificationsButton.setSubtext(if (isSubscribed) R.string.label_state_on else R.string.label_state_off)
            notificationsButton.setIcon(if (isSubscribed) R.drawable.ic_notifications_black_24dp else R.drawable.ic_notifications_off_black_24dp)

            val labels = stream.highlightedLabels.toStringList()

            // The stream id is set together with the labels, so the adapter always has both from
            // the same stream.
            labelAdapter.streamId = streamId
            labelAdapter.labels = labels

            // With an empty label list the whole section, including the title, is hidden.
            highlightedLabelsContainer.setVisible(labels.isNotEmpty())

            // A null or empty highlightedTitle falls back to the default title string.
            highlightedLabelsTitle.text =
                stream.highlightedTitle?.takeIf { it.isNotEmpty() }
                    ?: context!!.getString(R.string.title_highlighted_labels)
        }
    }

    /**
     * Creating the fragment through Builder is what puts the stream id under the key that streamId
     * reads.
     */
    class Builder(streamId: Int) : FragmentBuilder<StreamDetailsFragment> {

        private val arguments = Bundle().apply {
            putInt(ARG_STREAM_ID, streamId)
        }

        /**
         * Each build call receives the same Bundle instance that was created with this Builder.
         */
        override fun build() = StreamDetailsFragment().apply {
            this.arguments = this@Builder.arguments
        }
    }

    companion object {
        private const val ARG_STREAM_ID =
            "ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment.stream_id"
    }
}
