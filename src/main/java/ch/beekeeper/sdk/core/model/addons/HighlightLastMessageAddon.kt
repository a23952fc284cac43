/*
 * Realm-storable addon tagged "highlight_last_message", carrying only the uuid from the Addon
 * contract.
 */
package ch.beekeeper.sdk.core.model.addons

import io.realm.RealmObject

open class HighlightLastMessageAddon: RealmObject(), Addon {

    companion object {
        const val TYPE_NAME: String = "highlight_last_message"
    }

    override var uuid: String? = null
}
