/*
 * Stores a push notification in Realm as a category, a position and raw JSON text; the FIELD_
 * constants repeat property names as strings.
 */
package ch.beekeeper.sdk.core.model

import io.realm.RealmObject

/**
 * The model object representing the push notification.
 */
open class PushNotification : RealmObject() {

    var category: String = ""

    var position: Long = 0

    var dtoJson: String = ""

    companion object {

        const val FIELD_CATEGORY = "category"
        const val FIELD_POSITION = "position"
    }
}
