package ch.beekeeper.sdk.core.database.transactions

import io.realm.Realm
import io.realm.RealmObject

/**
 * Deletes only the first match for the key; further matches stay, and nothing happens when none
 * exists.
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
     * Matches any of the listed values but still deletes at most one object.
     */
    constructor(clazz: Class<out T>, key: String, value: List<String>) {
        transaction = { realm ->
            realm.where(clazz).`in`(key, value.toTypedArray()).findFirst()?.deleteFromRealm()
        }
    }

    override fun execute(realm: Realm) {
        transaction(realm)
    }
}
