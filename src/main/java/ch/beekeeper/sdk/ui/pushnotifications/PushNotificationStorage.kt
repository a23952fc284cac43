package ch.beekeeper.sdk.ui.pushnotifications

import android.content.Context

import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.model.PushNotification

import com.google.gson.Gson

import io.realm.Realm
import io.realm.RealmResults
import io.realm.Sort

import java.io.Closeable

/**
 * Keeps the push notifications that are shown, so a notification group can be rebuilt with all its
 * entries, also after the process died. Each one is stored as the JSON of its DTO, in the order it
 * arrived.
 *
 * Opens a Realm on the creating thread and must be used and closed there. Failures are not caught
 * here: the handler decides what to do with a storage that cannot be read.
 */
internal class PushNotificationStorage(context: Context) : Closeable {

    private val realm: Realm = RealmFactory(context).createInstance()

    /**
     * Plain Gson, so dates are written and read back by the same adapter.
     */
    private val gson = Gson()

    /**
     * Oldest first.
     */
    fun getNotifications(category: PushNotificationCategory): List<PushNotificationDTO> {
        return findNotifications(realm, category).map { it.toDTO() }
    }

    fun addNotification(pushNotification: PushNotificationDTO) {
        realm.executeTransaction { realm ->
            val lastPosition = realm.where(PushNotification::class.java)
                    .sort(PushNotification.FIELD_POSITION, Sort.DESCENDING)
                    .findFirst()
                    ?.position ?: 0

            realm.copyToRealm(PushNotification().apply {
                category = pushNotification.category.key
                position = lastPosition + 1
                dtoJson = gson.toJson(pushNotification)
            })
        }
    }

    /**
     * Removes the notifications of the category that match the predicate, or all of them without
     * one, and returns the distinct notification ids they were shown under.
     */
    fun removeNotifications(category: PushNotificationCategory,
                            predicate: ((PushNotificationDTO) -> Boolean)?): Collection<Int> {
        val removedIds = linkedSetOf<Int>()
        realm.executeTransaction { realm ->
            findNotifications(realm, category).toList().forEach { stored ->
                val pushNotification = stored.toDTO()
                if (predicate == null || predicate(pushNotification)) {
                    removedIds += pushNotification.notificationId
                    stored.deleteFromRealm()
                }
            }
        }
        return removedIds
    }

    fun removeAllNotifications() {
        realm.executeTransaction { realm ->
            realm.where(PushNotification::class.java)
                    .findAll()
                    .deleteAllFromRealm()
        }
    }

    fun removeAllNotifications(category: PushNotificationCategory) {
        realm.executeTransaction { realm ->
            findNotifications(realm, category).deleteAllFromRealm()
        }
    }

    override fun close() {
        realm.close()
    }

    private fun findNotifications(realm: Realm, category: PushNotificationCategory): RealmResults<PushNotification> {
        return realm.where(PushNotification::class.java)
                .equalTo(PushNotification.FIELD_CATEGORY, category.key)
                .sort(PushNotification.FIELD_POSITION, Sort.ASCENDING)
                .findAll()
    }

    private fun PushNotification.toDTO(): PushNotificationDTO =
            gson.fromJson(dtoJson, PushNotificationDTO::class.java)
}
