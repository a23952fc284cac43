/*
 * Realm-storable addon tagged "disable_input"; it holds nothing beyond its uuid.
 */
package ch.beekeeper.sdk.core.model.addons

import io.realm.RealmObject

open class DisableInputAddon: RealmObject(), Addon {

    companion object {
        const val TYPE_NAME: String = "disable_input"
    }

    override var uuid: String? = null
}
