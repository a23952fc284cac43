/*
 * Groups the optional per-conversation settings for message receipts and typing notifications;
 * each stays null when its JSON key is absent.
 */
package ch.beekeeper.sdk.core.model

import com.google.gson.annotations.SerializedName
import io.realm.RealmObject

open class ConversationFeatures(
    @SerializedName("chat_message_receipts") var messageReceiptsFeature: MessageReceiptsFeature? = null,
    @SerializedName("chat_typing_notifications") var typingNotificationsFeature: TypingNotificationsFeature? = null
) : RealmObject()
