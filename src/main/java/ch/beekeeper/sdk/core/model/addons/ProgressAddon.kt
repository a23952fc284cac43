/*
 * Realm-storable addon tagged "progress" that holds a text label and a percentage, which default
 * to empty and zero.
 */
package ch.beekeeper.sdk.core.model.addons

import io.realm.RealmObject

open class ProgressAddon: RealmObject(), Addon {

    companion object {
        const val TYPE_NAME: String = "progress"
    }

    override var uuid: String? = null

    var text: String = ""

    var percentage: Float = 0.0f
}
