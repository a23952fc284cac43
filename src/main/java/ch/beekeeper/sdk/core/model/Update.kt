/*
 * Describes an available app version, keyed by its version string, with its download URL.
 */
package ch.beekeeper.sdk.core.model

import android.net.Uri
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class Update : RealmObject() {

    var url: String = ""

    @PrimaryKey
    var version: String = ""

    val isPlayStoreUpdate: Boolean get() = url.contains("://play.google.com/")

    /**
     * Reads the id query parameter from the URL; the !! throws when that parameter is missing.
     */
    val bundleId: String
        get() = Uri.parse(url).getQueryParameter("id")!!

}
