package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.database.Repository
import ch.beekeeper.sdk.core.database.transactions.CreateOrUpdateTransaction
import ch.beekeeper.sdk.core.model.VideoPlaybackPosition

/**
 * Remembers where each video was left, so playback resumes there. Local only.
 */
class VideoController(context: Context) : BaseController(context) {

    /**
     * Returns the saved position in milliseconds, or 0 for a video never played.
     */
    fun getVideoPlaybackPosition(fileId: Int): Long {
        return Repository.getVideoPlaybackPosition(persistedRealm, fileId)?.playbackPositionMs ?: 0
    }

    /**
     * A video watched to the end is saved at 0, so it starts over next time. An unknown
     * (non-positive) duration keeps the position as it is.
     */
    fun saveVideoPosition(fileId: Int, position: Long, duration: Long) {
        val playbackPosition = VideoPlaybackPosition(fileId).apply {
            playbackPositionMs = if (duration > 0 && position >= duration) 0 else position
        }
        // Committed through the handler, so this also works after destroy() closed the controller's
        // realm.
        realmTransactionHandler.commit(CreateOrUpdateTransaction(playbackPosition))
    }
}
