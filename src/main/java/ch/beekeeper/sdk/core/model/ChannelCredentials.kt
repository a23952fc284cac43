/*
 * A Realm-stored channel name and Base64 key text, both read from JSON by Gson.
 */
package ch.beekeeper.sdk.core.model

import android.util.Base64
import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ChannelCredentials : RealmObject() {

    @SerializedName("channel")
    var channelName: String = ""

    @SerializedName("key")
    var encodedKey: String = ""

    /**
     * Decoded again on each read, returning a new array.
     */
    val key: ByteArray
        get() = Base64.decode(encodedKey, Base64.DEFAULT)
}
