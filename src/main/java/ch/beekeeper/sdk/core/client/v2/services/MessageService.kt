/*
 * Declares the Retrofit endpoints for reading, paging, sending and marking read the messages of a
 * conversation. Each method only builds a Call, which runs when a caller executes or enqueues it.
 * Four fetch methods share one messages URL and differ only in which query they add: none, a
 * before cursor, an after cursor, or a message id. The companion holds the names that tie each
 * {placeholder} in a URL template to its @Path argument.
 */
package ch.beekeeper.sdk.core.client.v2.services

import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.MessageInfo
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

internal interface MessageService {

    @GET("conversations/{$PATH_CONVERSATION_ID}/message_info/{$PATH_MESSAGE_ID}")
    fun getMessageInfo(
        @Path(PATH_CONVERSATION_ID) conversationId: Int,
        @Path(PATH_MESSAGE_ID) messageId: Int,
    ): Call<MessageInfo>

    @GET("conversations/{$PATH_CONVERSATION_ID}/messages")
    fun getMessages(
        @Path(PATH_CONVERSATION_ID) conversationId: Int,
        @Query(QUERY_ARG_LIMIT) limit: Int,
    ): Call<List<Message>>

    @GET("conversations/{$PATH_CONVERSATION_ID}/messages")
    fun getMessagesBefore(
        @Path(PATH_CONVERSATION_ID) conversationId: Int,
        @Query(QUERY_ARG_LIMIT) limit: Int,
        @Query(QUERY_ARG_BEFORE) before: String,
    ): Call<List<Message>>

    @GET("conversations/{$PATH_CONVERSATION_ID}/messages")
    fun getMessagesAfter(
        @Path(PATH_CONVERSATION_ID) conversationId: Int,
        @Query(QUERY_ARG_LIMIT) limit: Int,
        @Query(QUERY_ARG_AFTER) after: String,
    ): Call<List<Message>>

    /**
     * Instead of a string cursor this variant takes a numeric message id, sent as the message_id
     * query.
     */
    @GET("conversations/{$PATH_CONVERSATION_ID}/messages")
    fun getMessagesAround(
        @Path(PATH_CONVERSATION_ID) conversationId: Int,
        @Query(QUERY_ARG_LIMIT) limit: Int,
        @Query(QUERY_ARG_MESSAGE_ID) messageId: Int,
    ): Call<List<Message>>

    @POST("conversations/{$PATH_CONVERSATION_ID}/messages")
    fun createMessage(
        @Path(PATH_CONVERSATION_ID) conversationId: Int,
        @Body message: Message,
    ): Call<Message>

    /**
     * The newest message id goes in the path and the oldest in the first_message_id query, so the
     * two together bound the range marked read.
     */
    @POST("conversations/{$PATH_CONVERSATION_ID}/messages/{$PATH_LAST_MESSAGE_ID}/read")
    fun markMessageRangeAsRead(
        @Path(PATH_CONVERSATION_ID) conversationId: Int,
        @Path(PATH_LAST_MESSAGE_ID) newestMessageId: Int,
        @Query(QUERY_ARG_FIRST_MESSAGE_ID) oldestMessageId: Int,
    ): Call<Unit>

    companion object {

        // Unlike the other constants these two are not private, so code outside this interface can
        // refer to them; no method here reads them.
        const val HEADER_HAS_MORE_AFTER = "X-Has-More-After"
        const val HEADER_HAS_MORE_BEFORE = "X-Has-More-Before"

        private const val PATH_CONVERSATION_ID = "conversationId"
        private const val PATH_LAST_MESSAGE_ID = "lastMessageId"
        private const val PATH_MESSAGE_ID = "messageId"

        private const val QUERY_ARG_AFTER = "after"
        private const val QUERY_ARG_BEFORE = "before"
        private const val QUERY_ARG_FIRST_MESSAGE_ID = "first_message_id"
        private const val QUERY_ARG_LIMIT = "limit"
        private const val QUERY_ARG_MESSAGE_ID = "message_id"

    }
}
