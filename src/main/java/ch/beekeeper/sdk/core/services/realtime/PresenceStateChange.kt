/*
 * Gson-serialized base payload for presence state changes, holding a type and data. Each instance
 * also carries a random "_state_buster" number, so otherwise identical payloads still differ.
 */
package ch.beekeeper.sdk.core.services.realtime

import com.google.gson.annotations.SerializedName
import java.util.Random

abstract class PresenceStateChange<T>(private val type: String) {

    @SerializedName("_state_buster")
    private val stateBuster = random.nextInt()

    var data: T? = null

    abstract val isValid: Boolean

    companion object {

        private val random = Random()
    }
}
