package ch.beekeeper.sdk.core.database

import ch.beekeeper.sdk.core.model.interfaces.Transformable
import ch.beekeeper.sdk.core.model.interfaces.Updatable
import ch.beekeeper.sdk.core.model.local.RealmString

import io.realm.Realm
import io.realm.RealmList

object RealmUtils {

    /**
     * Convert a String collection into a RealmString list.
     *
     * @param list The list to convert
     * @param realm A Realm instance to copy objects in. In a write transaction otherwise it will throw an exception.
     * @return The converted RealmList or an empty one
     */
    fun toRealmStringList(list: List<String>, realm: Realm?): RealmList<RealmString> {
        // An empty input gives an empty list.
        val realmList = RealmList<RealmString>()
        for (s in list) {
            // With no Realm the strings stay unmanaged; copyToRealm needs an open write
            // transaction.
            if (realm == null) {
                realmList.add(RealmString(s))
            } else {
                realmList.add(realm.copyToRealm(RealmString(s)))
            }
        }
        return realmList
    }

    fun linkedFields(vararg fields: String): String {
        // E.g. "user" and "name" give "user.name".
        return fields.joinToString(separator = ".")
    }

    fun updateTimestamps(items: Collection<*>): Long {
        // One timestamp is shared by all items; non-Updatable items are skipped, and the timestamp
        // is returned even if none was updated.
        val timestamp = System.currentTimeMillis()
        val updatables = arrayListOf<Updatable>()
        items.forEach { item ->
            if (item is Updatable) {
                updatables.add(item)
            }
        }
        updatables.forEach { it.timestamp = timestamp }
        return timestamp
    }

    fun updateTimestamp(item: Any) {
        if (item is Updatable) {
            // Each call reads the clock separately, unlike updateTimestamps.
            item.timestamp = System.currentTimeMillis()
        }
    }

    fun transform(items: Collection<*>) {
        items.forEach { item -> transform(item) }
    }

    fun transform(item: Any?) {
        // Null and non-Transformable items are ignored.
        if (item is Transformable) {
            item.transform()
        }
    }
}
