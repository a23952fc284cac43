/*
 * Transaction that upserts a new batch of objects, then deletes the older ones. The query returns
 * candidate old objects, and those whose timestamp differs from the one RealmUtils just stamped on
 * the new batch are removed.
 */
package ch.beekeeper.sdk.core.database.transactions

import ch.beekeeper.sdk.core.database.RealmUtils

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmResults

class ReplaceTransaction<T : RealmObject>(
    private val objects: List<T>,
    private val oldObjectsQuery: (Realm) -> RealmResults<T>,
) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val timestamp = RealmUtils.updateTimestamps(objects)

        RealmUtils.transform(objects)
        realm.copyToRealmOrUpdate(objects)

        oldObjectsQuery(realm)
            .where()
            ?.notEqualTo("timestamp", timestamp)
            ?.findAll()
            ?.deleteAllFromRealm()
    }

}
