package ch.beekeeper.sdk.core.database.transactions

import io.realm.Realm
import io.realm.RealmObject

/**
 * Deletes the match for the key (the first, for a single value; every match, for a list of values),
 * and nothing happens when none exists.
 */
class DeleteIfExistsTransaction<T : RealmObject> : Realm.Transaction {

    private var transaction: (Realm) -> Unit

    constructor(clazz: Class<out T>, key: String, value: Int) {
        transaction = { realm ->
            realm.where(clazz).equalTo(key, value).findFirst()?.deleteFromRealm()
        }
    }

    constructor(clazz: Class<out T>, key: String, value: Long) {
        transaction = { realm ->
            realm.where(clazz).equalTo(key, value).findFirst()?.deleteFromRealm()
        }
    }

    constructor(clazz: Class<out T>, key: String, value: String) {
        transaction = { realm ->
            realm.where(clazz).equalTo(key, value).findFirst()?.deleteFromRealm()
        }
    }

    /**
     * Deletes every object matching any of the listed values.
     */
    constructor(clazz: Class<out T>, key: String, value: List<String>) {
        transaction = { realm ->
            realm.where(clazz).`in`(key, value.toTypedArray()).findAll().deleteAllFromRealm()
        }
    }

    override fun execute(realm: Realm) {
        transaction(realm)
    }
}
