/*
 * Realm-storable action describing a message to send, with optional text, attached addons and a
 * message type; ActionWrapper selects it through TYPE_NAME.
 */
package ch.beekeeper.sdk.core.model.addons.actions

import ch.beekeeper.sdk.core.model.addons.AddonWrapper

import com.google.gson.annotations.SerializedName

import io.realm.RealmList
import io.realm.RealmObject

open class SendMessageAction : RealmObject(), Action {
    var text: String? = null

    var addons: RealmList<AddonWrapper> = RealmList()

    @SerializedName("message_type")
    var messageType: String = "regular"

    companion object {
        const val TYPE_NAME = "send_message"
    }
}
