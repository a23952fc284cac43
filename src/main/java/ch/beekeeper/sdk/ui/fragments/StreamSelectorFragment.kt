/*
 * Shows a list of streams for the user to pick one, then stores the chosen id in preferences and
 * finishes with it as an OK result. onCreate feeds the adapter from a lazily chosen stream list.
 * It also registers a loader that refreshes that list through StreamController, and it listens to
 * both the list and the loading indicator to toggle the spinner. The Builder's two flags turn on
 * badges and restrict the list to writable streams; each reads as false when unset.
 */
package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.adapters.StreamSelectionAdapter
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.NPALinearLayoutManager
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.args
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import kotterknife.bindView

import org.jdeferred.Promise

class StreamSelectorFragment : BaseFragment() {

    override val layoutResource = R.layout.stream_selector_fragment
    private val streamsList: RecyclerView by bindView(R.id.streams_list)

    private lateinit var adapter: StreamSelectionAdapter
    private val showBadges: Boolean by lazy { args.getBoolean(ARG_SHOW_BADGES) }
    private val excludeReadonly: Boolean by lazy { args.getBoolean(ARG_EXCLUDE_READONLY) }

    /**
     * Needs an attached fragment because of context!!, and is created on first use and handed to
     * destroyer.
     */
    private val streamController: StreamController by lazy { destroyer.own(StreamController(context!!)) }
    /**
     * Being lazy, the choice between writable and all streams is made once per fragment instance,
     * from the argument present at first access.
     */
    private val streams: ListData<Stream> by lazy {
        if (excludeReadonly) {
            streamController.writableStreams
        } else {
            streamController.streams
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val context = this.context!!
        adapter = restarter.own(StreamSelectionAdapter(context, glide, showBadges))
        adapter.setItems(streams)
        // A missing stored id becomes 0.
        adapter.currentStreamId = preferences.streamId ?: 0
        adapter.streamSelectedListener = { selectStreamAndClose(it.id) }

        // Any loader value above zero makes the load silent, so 0 reports errors and 1 does not.
        restarter.own(DataLoader(context) { loadStreams(it > 0) })

        restarter.own(RestarterUtil.attach(streams) {
            updateLoading()

            // With only one stream there is nothing to choose, so it is taken right away
            if (streams.count == 1){
                selectStreamAndClose(streams[0].id)
            }
        })

        // Load state changes arrive separately from list changes, so both re-run updateLoading.
        restarter.own(RestarterUtil.attach(loadingIndicator.onChanged) {
            updateLoading()
        })

        if (shouldTrack()) {
            analytics.trackStreamPickerOpened()
        }
    }

    /**
     * The spinner shows only while a load runs on an empty list; cached streams stay visible
     * during a refresh.
     */
    private fun updateLoading() {
        if (loadingIndicator.isInProgress && streams.isEmpty) {
            showLoading()
        } else {
            hideLoading()
        }
    }

    /**
     * Used both for a user tap and for the automatic single-stream pick.
     */
    private fun selectStreamAndClose(streamId: Int) {
        if (shouldTrack()) {
            analytics.trackStreamPickerStreamSelected()
        }

        // The choice is saved before finishing, so it persists even if the caller ignores the
        // result.
        preferences.streamId = streamId

        val intent = Intent().apply {
            putExtra("ch.beekeeper.sdk.ui.activities.StreamSelectorActivity.streamId", streamId)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun handleBackPressed(): Boolean {
        if (shouldTrack()) {
            analytics.trackStreamPickerCanceled()
        }

        return super.handleBackPressed()
    }

    /**
     * Tracking follows the show-badges argument, so with that flag false no picker analytics are
     * sent.
     */
    private fun shouldTrack(): Boolean {
        return args.getBoolean(ARG_SHOW_BADGES)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val manager = NPALinearLayoutManager(context!!)
        streamsList.layoutManager = manager
        streamsList.adapter = adapter
    }

    /**
     * The update runs only when shouldUpdate yields true, chained through onTrue, and its progress
     * is tied to loadingIndicator, which drives updateLoading.
     */
    private fun loadStreams(silent: Boolean): Promise<*, *, *> {
        return streamController.shouldUpdate(streams).onTrue {
            streamController.update(streams)
                .fail { error ->
                    if (!silent) {
                        errorHandler.handle(error, R.string.error_failed_to_load_streams)
                    }
                }
                .attachTo(loadingIndicator)
        }
    }

    /**
     * Collects flags in one Bundle that becomes the fragment's arguments.
     */
    class Builder : FragmentBuilder<StreamSelectorFragment> {

        private val arguments = Bundle()

        fun showBadges(showBadges: Boolean): Builder {
            arguments.putBoolean(ARG_SHOW_BADGES, showBadges)
            return this
        }

        fun excludeReadonly(excludeReadonly: Boolean): Builder {
            arguments.putBoolean(ARG_EXCLUDE_READONLY, excludeReadonly)
            return this
        }

        override fun build(): StreamSelectorFragment {
            val fragment = StreamSelectorFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    companion object {
        private const val ARG_SHOW_BADGES = "show_badges"
        private const val ARG_EXCLUDE_READONLY = "exclude_readonly"
    }
}
