/*
 * Declares the Retrofit endpoints for conversations: listing by folder with paging, lookup by id
 * or username, creation, read state, archiving, muting, membership and group edits. Most state
 * changes come in pairs, where POST sets a flag and DELETE clears it on the same URL. Several
 * calls share one PUT URL and are told apart only by their body. The constant names in the
 * companion must match the braces in each path.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.client.v2.dto.CreateConversation
import ch.beekeeper.sdk.core.client.v2.dto.GroupConversationImageUpdate
import ch.beekeeper.sdk.core.client.v2.dto.MutingOption
import ch.beekeeper.sdk.core.client.v2.dto.RenamedConversation
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.ConversationMember
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

internal interface ConversationService {

    @GET("conversations")
    fun getAll(@Query(QUERY_FOLDER) folder: String, @Query(QUERY_ARG_LIMIT) limit: Int): Call<List<Conversation>>

    @GET("conversations")
    fun getAll(@Query(QUERY_FOLDER) folder: String, @Query(QUERY_ARG_LIMIT) limit: Int,
               @Query(QUERY_ARG_BEFORE) before: String?): Call<List<Conversation>>

    @GET("conversations/{conversationId}")
    fun getById(@Path(PATH_CONVERSATION_ID) conversationId: Int, @Query(QUERY_ARG_LIMIT) limit: Int): Call<Conversation>

    @GET("conversations/by_user/{username}")
    fun getByUsername(@Path(PATH_ID_USERNAME) username: String, @Query(QUERY_ARG_LIMIT) limit: Int): Call<Conversation>

    @POST("conversations")
    fun create(@Body conversation: CreateConversation): Call<Conversation>

    /**
     * The *All calls take a String, not an Int, and put it into the {conversationId} segment as
     * given. Retrofit URL-encodes it as a path value.
     */
    @POST("conversations/{conversationId}/read_all")
    fun markAllAsRead(@Path(PATH_CONVERSATION_ID) conversationIds: String): Call<Unit>

    @DELETE("conversations/{conversationId}/read_all")
    fun markAllAsUnread(@Path(PATH_CONVERSATION_ID) conversationIds: String): Call<Unit>

    @POST("conversations/{conversationId}/archive")
    fun archive(@Path(PATH_CONVERSATION_ID) conversationId: Int): Call<Conversation>

    @DELETE("conversations/{conversationId}/archive")
    fun unarchive(@Path(PATH_CONVERSATION_ID) conversationId: Int): Call<Conversation>

    @POST("conversations/{conversationId}/archive_all")
    fun archiveAll(@Path(PATH_CONVERSATION_ID) conversationIds: String): Call<Unit>

    @DELETE("conversations/{conversationId}/archive_all")
    fun unarchiveAll(@Path(PATH_CONVERSATION_ID) conversationIds: String): Call<Unit>

    /**
     * leave has no DELETE counterpart and returns no conversation.
     */
    @POST("conversations/{conversationId}/leave")
    fun leave(@Path(PATH_CONVERSATION_ID) conversationId: Int): Call<Unit>

    /**
     * mute sends its MutingOption as the body, while unmute sends none.
     */
    @POST("conversations/{conversationId}/mute")
    fun mute(@Path(PATH_CONVERSATION_ID) conversationId: Int, @Body mutingOption: MutingOption): Call<Conversation>

    @DELETE("conversations/{conversationId}/mute")
    fun unmute(@Path(PATH_CONVERSATION_ID) conversationId: Int): Call<Conversation>

    /**
     * Members are paged by an explicit offset and limit, not by the before cursor used for
     * conversation lists.
     */
    @GET("conversations/{conversationId}/members")
    fun getConversationMembers(@Path(PATH_CONVERSATION_ID) conversationId: Int,
                               @Query(QUERY_ARG_OFFSET) offset: Int,
                               @Query(QUERY_ARG_LIMIT) limit: Int): Call<List<ConversationMember>>

    @DELETE("conversations/{conversationId}/members/{userId}")
    fun removeFromGroup(@Path(PATH_CONVERSATION_ID) conversationId: Int,
                        @Path(PATH_USER_ID) userId: String): Call<Unit>

    /**
     * addConversationMember and makeAdmin hit the same PUT URL. makeAdmin differs only by sending
     * a ConversationMember body, and it returns nothing.
     */
    @PUT("conversations/{conversationId}/members/{userId}")
    fun addConversationMember(@Path(PATH_CONVERSATION_ID) conversationId: Int,
                              @Path(PATH_USER_ID) userId: String): Call<ConversationMember>

    @PUT("conversations/{conversationId}/members/{userId}")
    fun makeAdmin(@Path(PATH_CONVERSATION_ID) conversationId: Int,
                  @Path(PATH_USER_ID) userId: String,
                  @Body conversationMember: ConversationMember): Call<Unit>

    /**
     * updateGroupImage and rename both PUT the conversation itself and differ only in the body
     * they send.
     */
    @PUT("conversations/{conversationId}")
    fun updateGroupImage(@Path(PATH_CONVERSATION_ID) conversationId: Int,
                         @Body conversation: GroupConversationImageUpdate): Call<Conversation>

    @PUT("conversations/{conversationId}")
    fun rename(@Path(PATH_CONVERSATION_ID) conversationId: Int,
               @Body conversation: RenamedConversation): Call<Conversation>

    /**
     * QUERY_ARG_OFFSET and PATH_USER_ID are used only by the member calls.
     */
    companion object {
        private const val QUERY_FOLDER = "folder"
        private const val QUERY_ARG_LIMIT = "limit"
        private const val QUERY_ARG_BEFORE = "before"

        private const val PATH_CONVERSATION_ID = "conversationId"
        private const val PATH_ID_USERNAME = "username"

        private const val QUERY_ARG_OFFSET = "offset"
        private const val PATH_USER_ID = "userId"
    }
}
