/*
 * Wraps Realm queries for the app's stored models, plus one write that persists a file upload, as
 * functions that all act on the Realm instance the caller passes in. Key lookups end in findFirst
 * and give null when no row matches. List queries filter by a parent id or flag, apply a fixed
 * sort and return RealmResults, mostly through findAllSyncOrAsync and in places through findAll or
 * findAllAsync. Optional filters are added inside let so one query chain serves both the filtered
 * and unfiltered case.
 */
package ch.beekeeper.sdk.core.database

import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.ConversationMember
import ch.beekeeper.sdk.core.model.Medium
import ch.beekeeper.sdk.core.model.Message
import ch.beekeeper.sdk.core.model.MessageReceipt
import ch.beekeeper.sdk.core.model.NavigationExtension
import ch.beekeeper.sdk.core.model.Notification
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.PostDraft
import ch.beekeeper.sdk.core.model.Profile
import ch.beekeeper.sdk.core.model.Status
import ch.beekeeper.sdk.core.model.Stream
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.model.VideoPlaybackPosition
import ch.beekeeper.sdk.core.model.local.FileDownload
import ch.beekeeper.sdk.core.model.local.FileUpload
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.extensions.findAllSyncOrAsync

import io.realm.Case
import io.realm.Realm
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort

import java.util.Locale

/**
 * Holds no fields, so each result depends only on the given Realm and arguments.
 */
object Repository {

    /* Status */

    fun getStatus(realm: Realm): Status? {
        // No filter or sort is applied, so this is simply the first Status row Realm yields, or
        // null if the table is empty.
        return realm
            .where(Status::class.java)
            .findFirst()
    }

    /* User */

    fun getUser(realm: Realm): User? {
        return realm
            .where(User::class.java)
            .findFirst()
    }

    /* Notifications */

    fun getNotifications(realm: Realm): RealmResults<Notification> {
        // Newest notifications first, ordered by created.
        return realm
            .where(Notification::class.java)
            .sort("created", Sort.DESCENDING)
            .findAllSyncOrAsync()
    }

    /* Streams */

    fun getStreamById(realm: Realm, streamId: Int): Stream? {
        return realm
                .where(Stream::class.java)
                .equalTo("id", streamId)
                .findFirst()
    }

    /**
     * The default true keeps every stream, while false adds the isReadOnly == false filter. Either
     * way the streams are ordered by localPosition ascending, which is Realm's default direction.
     */
    fun getStreams(realm: Realm, includeReadOnly: Boolean = true): RealmResults<Stream> {
        return realm
            .where(Stream::class.java)
            .let { if (!includeReadOnly) it.equalTo("isReadOnly", false) else it }
            .sort("localPosition")
            .findAllSyncOrAsync()
    }

    /* Posts */
    fun getPostById(realm: Realm, postId: Int): Post? {
        return realm
            .where(Post::class.java)
            .equalTo("id", postId)
            .findFirst()
    }

    /**
     * An empty label skips label filtering. Sorting is by status ascending, then sticky posts
     * before others because true sorts after false and the order is descending, then newest first.
     * This query uses plain findAll, unlike most list queries here.
     */
    fun getPosts(realm: Realm, streamId: Int, label: String): RealmResults<Post> {
        return realm
                .where(Post::class.java)
            .equalTo("streamId", streamId)
                .let {
                    if (label.isNotEmpty()) {
                        toPostLabelMatchQuery(it, label)
                    } else {
                        it
                    }
                }
                .sort(
                        arrayOf("status", "isSticky", "created"),
                        arrayOf(Sort.ASCENDING, Sort.DESCENDING, Sort.DESCENDING)
                )
                .findAll()
    }

    /**
     * The label is lowercased with Locale.US so the result does not depend on the device locale,
     * and it is wrapped in commas so only whole labels match: "News" becomes ",news,", which is
     * found in ",news,events," but not in ",newsletter,".
     */
    fun toPostLabelMatchQuery(query: RealmQuery<Post>, label: String): RealmQuery<Post> {
        return query.contains("lowerCaseLabels", ",${label.lowercase(Locale.US)},")
    }

    /* Comments */

    fun getCommentById(realm: Realm, commentId: Int): Comment? {
        return realm
                .where(Comment::class.java)
                .equalTo("id", commentId)
                .findFirst()
    }

    /**
     * Comments oldest first, so a thread reads top to bottom.
     */
    fun getComments(realm: Realm, postId: Int): RealmResults<Comment> {
        return realm
            .where(Comment::class.java)
            .equalTo("postId", postId)
            .sort("created", Sort.ASCENDING)
            .findAllSyncOrAsync()
    }

    /* Post draft */

    fun getPostDraftByIds(realm: Realm, streamId: Int, postId: Int): PostDraft? {
        // Both keys must match: the draft's id is compared with postId and its streamId with
        // streamId.
        return realm
            .where(PostDraft::class.java)
            .equalTo("id", postId)
            .equalTo("streamId", streamId)
            .findFirst()
    }

    /* Notification */

    fun getNotificationById(realm: Realm, id: Int): Notification? {
        return realm
            .where(Notification::class.java)
            .equalTo("id", id)
            .findFirst()
    }

    /* Conversation */

    fun getConversationById(realm: Realm, id: Int): Conversation? {
        return realm.where(Conversation::class.java).equalTo("id", id).findFirst()
    }

    /**
     * The username is matched against the profile field, and only conversations of type
     * "one_on_one" qualify; if several match, the first found is returned.
     */
    fun getConversationByUsername(realm: Realm, username: String): Conversation? {
        return realm.where(Conversation::class.java)
            .equalTo("profile", username)
            .equalTo("conversationType", "one_on_one")
            .findFirst()
    }

    /* Message */

    fun getMessageById(realm: Realm, id: Int): Message? {
        return realm.where(Message::class.java).equalTo("id", id).findFirst()
    }

    fun getMessages(
        realm: Realm,
        conversationId: Int,
        visibleOnly: Boolean = false,
    ): RealmResults<Message> {
        // With visibleOnly, rows whose messageType is "control" are dropped. Highest id comes
        // first.
        return realm
            .where(Message::class.java)
            .equalTo("conversationId", conversationId)
            .let { if (visibleOnly) it.notEqualTo("messageType", "control") else it }
            .sort("id", Sort.DESCENDING)
            .findAllSyncOrAsync()
    }

    /* Pending message */

    fun getPendingMessageByUUID(realm: Realm, uuid: String): PendingMessage? {
        return realm.where(PendingMessage::class.java).equalTo("uuid", uuid).findFirst()
    }

    fun getPendingMessages(
        realm: Realm,
        conversationId: Int,
        visibleOnly: Boolean = false
    ): RealmResults<PendingMessage> {
        // With visibleOnly, rows whose messageType is "control" are dropped. The highest sequence
        // comes first.
        return realm.where(PendingMessage::class.java)
            .equalTo("conversationId", conversationId)
            .let { if (visibleOnly) it.notEqualTo("messageType", "control") else it }
            .sort("sequence", Sort.DESCENDING)
            .findAllSyncOrAsync()
    }

    /* Message receipts */

    fun getMessageReceipts(realm: Realm, messageId: Int): RealmResults<MessageReceipt> {
        // No sort is applied, so the receipts come back in whatever order Realm stores them.
        return realm
            .where(MessageReceipt::class.java)
            .equalTo("messageId", messageId)
            .findAllSyncOrAsync()
    }

    /**
     * Only "read" receipts, newest first. findAllAsync returns results that stay unloaded until
     * the background query finishes, so callers should wait for a change notification before
     * reading them.
     */
    fun getMessageReceiptsReadAsync(realm: Realm, messageId: Int): RealmResults<MessageReceipt> {
        return realm
            .where(MessageReceipt::class.java)
            .equalTo("messageId", messageId)
            .equalTo("receiptType", "read")
            .sort("created", Sort.DESCENDING)
            .findAllAsync()
    }

    /**
     * Every receipt whose type is anything other than "read" is kept. They are sorted ascending by
     * the field path RealmUtils.linkedFields builds from "user" and "displayName".
     */
    fun getMessageReceiptsUnreadAsync(
        realm: Realm,
        messageId: Int,
    ): RealmResults<MessageReceipt> {
        return realm
            .where(MessageReceipt::class.java)
            .equalTo("messageId", messageId)
            .notEqualTo("receiptType", "read")
            .sort(RealmUtils.linkedFields("user", "displayName"), Sort.ASCENDING)
            .findAllAsync()
    }

    /* Profiles */

    fun getProfiles(realm: Realm, excludedProfile: String? = null): RealmResults<Profile> {
        // The exclusion ignores case, so excludedProfile "ADMIN" also removes a profile named
        // "admin"; null keeps every profile.
        return realm
            .where(Profile::class.java)
            .let { if (excludedProfile != null) it.notEqualTo("name", excludedProfile, Case.INSENSITIVE) else it }
            .sort("displayName", Sort.ASCENDING)
            .findAllSyncOrAsync()
    }

    /**
     * Ordered by the stored sortOrder value rather than by name.
     */
    fun getOrderedProfiles(realm: Realm): RealmResults<Profile> {
        return realm
            .where(Profile::class.java)
            .sort("sortOrder", Sort.ASCENDING)
            .findAllSyncOrAsync()
    }

    /* Conversation members */

    fun getConversationMembers(
        realm: Realm,
        conversationId: Int,
    ): RealmResults<ConversationMember> {
        // Members of one conversation, alphabetical by displayName.
        return realm
            .where(ConversationMember::class.java)
            .equalTo("conversationId", conversationId)
            .sort("displayName", Sort.ASCENDING)
            .findAllSyncOrAsync()
    }

    /* Media */

    fun getMediumById(realm: Realm, id: Int): Medium? {
        return realm.where(Medium::class.java).equalTo("id", id).findFirst()
    }

    /* File Upload */

    fun getFileUploadById(realm: Realm, fileUploadId: String): FileUpload? {
        return realm.where(FileUpload::class.java).equalTo("id", fileUploadId).findFirst()
    }

    /* Navigation Extensions */

    fun getNavigationExtensions(realm: Realm): RealmResults<NavigationExtension> {
        return realm
            .where(NavigationExtension::class.java)
            .sort("localPosition", Sort.ASCENDING)
            .findAllSyncOrAsync()
    }

    /* Video Playback Position */

    fun getVideoPlaybackPosition(realm: Realm, fileId: Int): VideoPlaybackPosition? {
        // Keyed by fileId rather than by a row id; null when no position has been saved for that
        // file.
        return realm
            .where(VideoPlaybackPosition::class.java)
            .equalTo("fileId", fileId)
            .findFirst()
    }

    /* Persist File Upload */

    fun persistFileUpload(realm: Realm, fileUpload: FileUpload): FileUpload {
        // The sequence is written onto the caller's unmanaged object before copyToRealm, and the
        // managed copy is what gets returned. copyToRealm needs an open write transaction on this
        // realm, so the call must happen inside one.
        return fileUpload
            .apply { sequence = realm.createFileUploadSequenceNumber() }
            .let { realm.copyToRealm(it) }
    }

    /**
     * Takes the highest existing sequence plus one, so stored sequences 0, 1 and 4 give 5, and an
     * empty table gives 0. The whole table is sorted just to read its first row.
     */
    private fun Realm.createFileUploadSequenceNumber(): Int {
        return where(FileUpload::class.java)
            .sort("sequence", Sort.DESCENDING)
            .findAll()
            .firstOrNull()?.sequence?.plus(1)
            ?: 0
    }

    /* File Download */

    fun getFileDownloadByDownloadManagerId(realm: Realm, id: Long): FileDownload? {
        // Looks the download up by its downloadManagerId, a Long, rather than by any other key.
        return realm.where(FileDownload::class.java).equalTo("downloadManagerId", id).findFirst()
    }
}
