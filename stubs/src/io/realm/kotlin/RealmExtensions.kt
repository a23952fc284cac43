// Stand-in for Realm's io.realm.kotlin extensions (in-memory, for running on the JVM): the reified
// where<T>() on Realm.
package io.realm.kotlin

import io.realm.Realm
import io.realm.RealmObject
import io.realm.RealmQuery

inline fun <reified T : RealmObject> Realm.where(): RealmQuery<T> = this.where(T::class.java)
