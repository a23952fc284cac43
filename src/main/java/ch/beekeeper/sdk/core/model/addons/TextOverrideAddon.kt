/*
 * Realm-storable addon tagged "text_override" that holds an optional text alongside its uuid.
 */
package ch.beekeeper.sdk.core.model.addons

import io.realm.RealmObject

open class TextOverrideAddon: RealmObject(), Addon {

    companion object {
        const val TYPE_NAME: String = "text_override"
    }

    override var uuid: String? = null

    var text: String? = null
}
