/*
 * Realm-stored on/off flag for message receipts, read from "enabled" and off by default.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class MessageReceiptsFeature (

        @SerializedName("enabled") var isEnabled: Boolean = false

) : RealmObject()
