package ch.beekeeper.sdk.core.database.transactions

import ch.beekeeper.sdk.core.database.RealmUtils
import com.google.gson.annotations.SerializedName
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import java.lang.reflect.Field

/**
 * Writes only the fields named in [fieldNames] onto the stored object with the same primary key, or
 * the whole object when none is stored yet. The names are JSON keys, as an update carries them, so
 * they are matched through [SerializedName] (or the field's own name). Timestamps and transforms are
 * applied as in [CreateOrUpdateTransaction].
 */
class MergeTransaction(private val modelObject: RealmObject, private val fieldNames: List<String>) : Realm.Transaction {

    override fun execute(realm: Realm) {
        val fields = generateSequence<Class<*>>(modelObject.javaClass) { it.superclass }
            .takeWhile { it != RealmObject::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .onEach { it.isAccessible = true }
            .toList()
        // Some models make their primary key in transform(), so it runs before the look-up.
        RealmUtils.transform(modelObject)
        val merged = findStored(realm, fields.first { it.isAnnotationPresent(PrimaryKey::class.java) })
            ?.let { realm.copyFromRealm(it) }
            ?.also { stored -> fields.filter { jsonName(it) in fieldNames }.forEach { it.set(stored, it.get(modelObject)) } }
            ?: modelObject
        RealmUtils.updateTimestamp(merged)
        RealmUtils.transform(merged)
        realm.copyToRealmOrUpdate(merged)
    }

    private fun findStored(realm: Realm, primaryKey: Field): RealmObject? {
        val query = realm.where(modelObject.javaClass)
        return when (val id = primaryKey.get(modelObject)) {
            is String -> query.equalTo(primaryKey.name, id)
            is Long -> query.equalTo(primaryKey.name, id)
            else -> query.equalTo(primaryKey.name, id as Int)
        }.findFirst()
    }

    private fun jsonName(field: Field): String = field.getAnnotation(SerializedName::class.java)?.value ?: field.name
}
