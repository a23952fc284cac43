/*
 * Realm-storable action that carries no payload; ActionWrapper selects it when the type string
 * matches its TYPE_NAME.
 */
package ch.beekeeper.sdk.core.model.addons.actions

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

open class ArchiveConversationAction : RealmObject(), Action {
    @PrimaryKey
    var dummy = ""

    companion object {
        const val TYPE_NAME = "archive_conversation"
    }
}
