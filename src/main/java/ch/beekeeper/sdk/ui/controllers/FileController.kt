package ch.beekeeper.sdk.ui.controllers

import android.content.Context

import ch.beekeeper.sdk.core.data.RealmResultsSingleItemData
import ch.beekeeper.sdk.core.data.SingleItemData
import ch.beekeeper.sdk.core.model.Medium

class FileController(context: Context) : BaseController(context) {

    /**
     * Returns a medium that is stored locally, such as one attached in the composer. There is no
     * updater: media are only fetched as part of the items that hold them. The query runs
     * synchronously, so hasItem() is answered at once.
     */
    fun getMedia(mediaId: Int): SingleItemData<Medium> {
        val results = persistedRealm.where(Medium::class.java)
                .equalTo("id", mediaId)
                .findAll()

        return RealmResultsSingleItemData(results)
    }
}
