package ch.beekeeper.sdk.ui.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import ch.beekeeper.sdk.core.data.ListData
import ch.beekeeper.sdk.core.data.SingleItemWrapper
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.utils.extensions.onTrue
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView
import ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.ToolBarHider
import ch.beekeeper.sdk.ui.utils.extensions.attachTo
import ch.beekeeper.sdk.ui.utils.extensions.setupForTransparentStatusBar
import ch.beekeeper.sdk.ui.utils.extensions.startActivity
import ch.beekeeper.sdk.ui.utils.restarter.RestarterUtil

import com.google.android.material.appbar.AppBarLayout

import kotterknife.bindView

/**
 * Streams tab: shows one stream at a time in a child StreamFragment, under an app bar with the
 * stream's name, its cover image as parallax background, and a stream picker whose badge counts
 * the unread posts of the other streams. The stream shown is remembered in the preferences; on
 * first use the default stream, or else the first one, is picked.
 */
class StreamsFragment : BaseFragment(), TabReselectedListener {

    private val appBar: AppBarLayout by bindView(R.id.app_bar)
    private val streamSelector: StreamSelectorIcon by bindView(R.id.streams_stream_selector)
    private val floatingActionButton: ThemedFloatingActionButton by bindView(R.id.floating_action_button)

    /**
     * Read by the child StreamFragment, which sizes and scrolls it along with its stream header.
     */
    internal val streamHeaderBackground: StreamBackgroundImageView by bindView(R.id.stream_header_background)

    private val streamController: StreamController by lazy { destroyer.own(StreamController(context!!)) }
    private val streams: ListData<Stream> by lazy { streamController.streams }
    private val currentStreamData = SingleItemWrapper<Stream>()

    /**
     * Set by openPostComposerWhenReady until the composer could be opened.
     */
    private var isComposerRequested = false

    private val appBarOffsetListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        streamHeaderBackground.appBarOffset = verticalOffset
    }

    /**
     * The id of the stream shown, 0 while none is known yet. It can be set before the fragment is
     * attached; the stream is then shown once the fragment is created.
     */
    var currentStreamId: Int = 0
        set(value) {
            if (value != field) {
                field = value
                // Before onAttach there are no preferences and no controller yet. onCreate applies
                // the id then.
                if (context != null) {
                    applyCurrentStream()
                }
            }
        }

    override val layoutResource = R.layout.streams_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // An id set before the fragment was attached is applied now; otherwise the remembered
        // stream is shown, which the setter applies.
        if (currentStreamId != 0) {
            applyCurrentStream()
        } else {
            currentStreamId = preferences.streamId ?: 0
        }

        restarter.own(RestarterUtil.attach(streams) {
            selectDefaultStreamIfNeeded()
            updateBadge()
        })
        restarter.own(RestarterUtil.attach(currentStreamData) { updateStreamViews() })

        restarter.own(DataLoader(context!!) { retryCount ->
            streamController.shouldUpdate(streams).onTrue {
                streamController.update(streams)
                    .fail { error ->
                        // Only the first attempt reports a failure
                        if (retryCount == 0) {
                            errorHandler.handle(error, R.string.error_failed_to_load_streams)
                        }
                    }
                    .attachTo(loadingIndicator)
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        appBar.setupForTransparentStatusBar()
        // Transparent, so the stream's cover image behind it shows through.
        appBar.setBackgroundColor(Color.TRANSPARENT)
        viewRestarter.own(ToolBarHider(appBar, toolbar!!))

        streamHeaderBackground.glide = glide
        appBar.addOnOffsetChangedListener(appBarOffsetListener)
        appBar.post { streamHeaderBackground.appBarHeight = appBar.height }

        streamSelector.setOnClickListener { openStreamSelector() }
        floatingActionButton.setOnClickListener { openPostComposer() }

        showStreamFragment()
        updateStreamViews()
    }

    override fun onDestroyView() {
        appBar.removeOnOffsetChangedListener(appBarOffsetListener)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // A composer requested while in the background opens once the tab is visible.
        openPostComposerIfRequested()
    }

    /**
     * Opens the post composer for the current stream as soon as the stream is known and this tab
     * is resumed, which may be right away.
     */
    fun openPostComposerWhenReady() {
        isComposerRequested = true
        openPostComposerIfRequested()
    }

    private fun openPostComposerIfRequested() {
        if (isComposerRequested && isResumed && currentStreamId != 0) {
            isComposerRequested = false
            openPostComposer()
        }
    }

    private fun openPostComposer() {
        if (currentStreamId != 0) {
            StreamPostEditorActivity.IntentBuilder(context!!, currentStreamId).build().startActivity(this)
        }
    }

    private fun openStreamSelector() {
        startActivityForResult(StreamSelectorActivity.IntentBuilder(context!!).badges(true).build(), REQUEST_SELECT_STREAM)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_SELECT_STREAM && resultCode == Activity.RESULT_OK && data != null) {
            data.getIntExtra(StreamSelectorActivity.RESULT_STREAM_ID, 0).takeIf { it != 0 }?.let {
                currentStreamId = it
            }
        }
    }

    private fun applyCurrentStream() {
        val streamId = currentStreamId
        if (streamId != 0) {
            preferences.streamId = streamId
            currentStreamData.setData(streamController.getStream(streamId))
        } else {
            currentStreamData.setData(null)
        }

        showStreamFragment()
        updateBadge()
        openPostComposerIfRequested()
    }

    private fun selectDefaultStreamIfNeeded() {
        if (currentStreamId == 0) {
            val stream = streams.firstOrNull { it.isValid && it.isDefault } ?: streams.firstOrNull { it.isValid }
            stream?.let { currentStreamId = it.id }
        }
    }

    /**
     * Replaces the child StreamFragment when it shows another stream. A restored child for the same
     * stream is kept.
     */
    private fun showStreamFragment() {
        if (!isViewCreated || currentStreamId == 0) return

        val current = childFragmentManager.findFragmentById(R.id.streams_stream_container) as? StreamFragment
        if (current?.streamId != currentStreamId) {
            // The new stream brings its own cover image, if any.
            streamHeaderBackground.url = null
            childFragmentManager.beginTransaction()
                .replace(R.id.streams_stream_container, StreamFragment.Builder(currentStreamId).build())
                .commitAllowingStateLoss()
        }
    }

    private fun updateStreamViews() {
        if (!isViewCreated) return

        val stream = currentStreamData.item
        setTitle(stream?.name ?: "")

        // Only streams the user may write to offer the composer.
        if (stream?.self?.canWrite() == true) {
            floatingActionButton.setImageResource(R.drawable.ic_add_message_black_24dp)
        } else {
            floatingActionButton.clear()
        }
    }

    private fun updateBadge() {
        if (!isViewCreated) return

        // For example, unread counts 3, 0 and 5 in the other streams give a badge of 8.
        val unreadInOtherStreams = streams
            .filter { it.isValid && it.id != currentStreamId }
            .sumOf { it.self?.unread ?: 0 }
        streamSelector.setBadgeCount(unreadInOtherStreams)
    }

    override fun onTabReselected() {
        appBar.setExpanded(true, true)
        (childFragmentManager.findFragmentById(R.id.streams_stream_container) as? StreamFragment)?.onTabReselected()
    }

    class Builder : FragmentBuilder<StreamsFragment> {
        override fun build(): StreamsFragment {
            return StreamsFragment()
        }
    }

    companion object {
        private const val REQUEST_SELECT_STREAM = 46
    }
}
