/*
 * Carries the user fields embedded in a conversation member; display_name and
 * display_name_extension come from snake_case JSON keys, and the other keys match the property
 * names.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ConversationMemberUser(
    var id: String = "",
    var name: String = "",
    @SerializedName("display_name") var displayName: String = "",
    @SerializedName("display_name_extension") var displayNameExtension: String? = null,
    var avatar: String = "",
    var profile: String? = null
) : RealmObject() {
    companion object {
        const val FIELD_ID = "id"
        const val FIELD_DISPLAY_NAME = "displayName"
    }
}
