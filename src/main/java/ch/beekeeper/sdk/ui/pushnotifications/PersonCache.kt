/*
 * Hands out one androidx Person per display name, building it on first request and reusing it
 * afterwards from a thread-safe map.
 */
package ch.beekeeper.sdk.ui.pushnotifications

import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.core.app.Person
import java.util.concurrent.ConcurrentHashMap

class PersonCache {

    private val cache = ConcurrentHashMap<String, Person>()

    fun getPerson(name: String): Person {
        // computeIfAbsent on the map needs API 24; older devices fall back to Kotlin's getOrPut.
        return if (SDK_INT >= Build.VERSION_CODES.N) {
            cache.computeIfAbsent(name) {
                Person.Builder()
                    .setName(name)
                    .build()
            }
        } else {
            cache.getOrPut(name) {
                Person.Builder()
                    .setName(name)
                    .build()
            }
        }
    }

}
