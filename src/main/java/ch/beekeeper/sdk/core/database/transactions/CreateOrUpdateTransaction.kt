/*
 * Transaction that stamps and transforms the given objects through RealmUtils, then inserts them
 * or updates existing ones by primary key; the single-object constructor wraps the object in a
 * set.
 */
package ch.beekeeper.sdk.core.database.transactions

import ch.beekeeper.sdk.core.database.RealmUtils

import io.realm.Realm
import io.realm.RealmObject

class CreateOrUpdateTransaction<T : RealmObject>(private val realmObjects: Collection<T>) : Realm.Transaction {

    constructor(realmObject: T) : this(setOf(realmObject))

    override fun execute(realm: Realm) {
        RealmUtils.updateTimestamps(realmObjects)
        RealmUtils.transform(realmObjects)
        realm.copyToRealmOrUpdate(realmObjects)
    }
}
