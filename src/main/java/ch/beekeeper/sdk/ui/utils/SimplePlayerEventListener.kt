/*
 * Implements the Player.EventListener callbacks listed here with empty bodies. Subclasses override
 * only the events they care about, and the open class can also serve directly as a listener that
 * does nothing.
 */
package ch.beekeeper.sdk.ui.utils

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.TrackSelectionArray

internal open class SimplePlayerEventListener : Player.EventListener {
    override fun onLoadingChanged(isLoading: Boolean) {}

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {}

    override fun onPlayerError(error: ExoPlaybackException) {}

    /**
     * playbackState holds one of the Player state constants, and playWhenReady tells whether
     * playback proceeds once the player is ready.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {}

    override fun onPositionDiscontinuity(reason: Int) {}

    override fun onRepeatModeChanged(repeatMode: Int) {}

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {}
}
