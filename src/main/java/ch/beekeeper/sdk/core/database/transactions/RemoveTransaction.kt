/*
 * Transaction that deletes objects already managed by the Realm; the single-object constructor
 * wraps the object in a one-element list.
 */
package ch.beekeeper.sdk.core.database.transactions

import io.realm.Realm
import io.realm.RealmObject

class RemoveTransaction<T : RealmObject>(private var realmObjects: List<T>) : Realm.Transaction {

    constructor(realmObject: T) : this(listOf(realmObject))

    override fun execute(realm: Realm) {
        realmObjects.forEach { it.deleteFromRealm() }
    }
}
