/*
 * Request body for creating a conversation with the given usernames and an optional group image
 * id.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import com.google.gson.annotations.SerializedName

internal class CreateConversation(name: String, usernames: Array<String>, groupImage: Int?) {
    var name: String
    var usernames: Array<String>
    @SerializedName("group_image")
    var groupImage: Int? = null

    /**
     * Fixed at true, so every body marks a group.
     */
    val group: Boolean = true

    init {
        this.name = name
        this.usernames = usernames
        this.groupImage = groupImage
    }
}
