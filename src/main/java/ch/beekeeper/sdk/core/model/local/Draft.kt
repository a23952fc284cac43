/*
 * Realm-persisted record pairing a primary key string with a message text; FIELD_KEY holds the key
 * field's name for queries.
 */
package ch.beekeeper.sdk.core.model.local

import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

@Suppress("ConvertSecondaryConstructorToPrimary")
open class Draft : RealmObject {

    @PrimaryKey
    @get:Suppress("UNUSED")
    var key: String = ""

    @get:Suppress("UNUSED")
    var message: String = ""

    constructor()

    companion object {
        const val FIELD_KEY = "key"
    }

}
