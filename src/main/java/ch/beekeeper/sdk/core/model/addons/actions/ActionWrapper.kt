/*
 * Holds an action as a type string plus one nullable field per known kind; action returns the
 * field whose TYPE_NAME matches that string.
 */
package ch.beekeeper.sdk.core.model.addons.actions

import com.google.gson.annotations.SerializedName

import io.realm.RealmObject

open class ActionWrapper : RealmObject() {
    @SerializedName("action_type")
    var actionType: String? = null

    @SerializedName("send_message")
    var sendMessageAction: SendMessageAction? = null

    @SerializedName("archive_conversation")
    var archiveConversationAction: ArchiveConversationAction? = null

    val action: Action?
        get() {
            // An unknown or null type yields null, even if one of the payload fields is set.
            return when (actionType) {
                SendMessageAction.TYPE_NAME -> sendMessageAction
                ArchiveConversationAction.TYPE_NAME -> archiveConversationAction
                else -> null
            }
        }
}
