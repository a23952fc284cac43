/*
 * Stores whether typing notifications are turned on and the channel credentials for them, both
 * read from JSON.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class TypingNotificationsFeature : RealmObject() {

    @SerializedName("typing_notifications_channel")
    var channelCredentials: ChannelCredentials? = null

    @SerializedName("enabled")
    var isEnabled: Boolean = false

}
