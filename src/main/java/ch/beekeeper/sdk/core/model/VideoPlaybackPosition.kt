/*
 * Records how far playback of a video file got, in milliseconds, with one stored row per file id.
 */
package ch.beekeeper.sdk.core.model

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/**
 * Realm needs this no-argument constructor.
 */
open class VideoPlaybackPosition() : RealmObject() {

    companion object {
        const val FIELD_FILE_ID = "fileId"
    }

    constructor(fileId: Int) : this() {
        this.fileId = fileId
    }

    @PrimaryKey
    var fileId = 0

    var playbackPositionMs: Long = 0

}
