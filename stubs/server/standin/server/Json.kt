// Part of the stand-in for the app's server (the tenant API, its login page and PubNub),
// which can't be had here. This file turns the tenant's records into the JSON the app reads: the
// keys are the `@SerializedName`s of the app's models, dates are `yyyy-MM-dd'T'HH:mm:ss` in UTC.
// Absent values are left out rather than sent as null, so the models keep their defaults.
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone

internal fun formatDate(date: Date): String =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

internal fun parseDate(text: String): Date =
    SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(text)

internal fun base64(bytes: ByteArray): String = Base64.getEncoder().encodeToString(bytes)

internal fun json(value: Any?): JsonElement = when (value) {
    null -> JsonNull.INSTANCE
    is JsonElement -> value
    is String -> JsonPrimitive(value)
    is Number -> JsonPrimitive(value)
    is Boolean -> JsonPrimitive(value)
    is Date -> JsonPrimitive(formatDate(value))
    is Map<*, *> -> JsonObject().apply { value.forEach { (k, v) -> if (v != null) add(k.toString(), json(v)) } }
    is Iterable<*> -> JsonArray().apply { value.forEach { add(json(it)) } }
    else -> throw IllegalArgumentException("No JSON for ${value.javaClass}")
}

internal fun obj(vararg pairs: Pair<String, Any?>) = json(pairs.toMap()) as JsonObject

/** Renders the tenant's records, seen by one user where the answer depends on who asks. */
class Render(private val t: Tenant) {

    private fun lang(code: String) = obj("language" to code, "reliable" to true)

    /** `@name` mentions of known users, as the app's mention map: name to display name. */
    fun mentions(text: String?) = obj(*Regex("(?<=\\B)@([_a-zA-Z0-9]+)").findAll(text ?: "")
        .mapNotNull { m -> t.users[m.groupValues[1].lowercase()]?.let { m.groupValues[1] to it.displayName } }.toList().toTypedArray())

    private fun customFields(u: UserRec) = listOf(
        obj("key" to "mobile", "label" to "Mobile", "type" to "phone", "required" to false, "visibility" to "public",
            "editable" to true, "value" to u.mobile),
        obj("key" to "department", "label" to "Department", "type" to "text", "required" to false, "visibility" to "public",
            "editable" to false, "value" to u.department),
    )

    fun user(u: UserRec) = obj(
        "id" to u.id, "name" to u.name, "profile" to u.name, "display_name" to u.displayName, "email" to u.email,
        "mobile" to u.mobile, "avatar" to u.avatar, "custom_fields" to customFields(u), "first_login" to u.firstLogin,
        "last_login" to u.lastLogin, "role" to u.role, "streamid" to t.streams.values.firstOrNull { it.isDefault }?.id,
    )

    fun profile(u: UserRec) = obj(
        "name" to u.name, "id" to u.id, "created" to u.created, "display_name" to u.displayName, "profile" to u.name,
        "avatar" to u.avatar, "custom_fields" to customFields(u), "is_bot" to u.isBot, "used" to u.lastLogin,
        "total_posts" to t.posts.values.count { it.userId == u.id && !it.deleted },
        "total_comments" to t.comments.values.count { it.userId == u.id && !it.deleted },
        "total_likes" to t.posts.values.filter { it.userId == u.id && !it.deleted }.sumOf { it.likes.size },
    )

    fun suggestion(key: String, value: String, avatar: String? = null, extension: String? = null) =
        obj("key" to key, "value" to value, "avatar" to avatar, "extension" to extension)

    fun memberUser(u: UserRec) = obj("id" to u.id, "name" to u.name, "display_name" to u.displayName,
        "avatar" to (u.avatar ?: ""), "profile" to u.name)

    fun medium(f: FileRec) = obj(
        "id" to f.id, "url" to f.url, "width" to f.width, "height" to f.height, "media_type" to f.mediaType,
        "usage_type" to f.usageType, "status" to "ready",
        "versions" to listOf(obj("url" to f.url, "name" to "original", "width" to f.width, "height" to f.height, "media_type" to f.mediaType)),
        "thumbnails" to if (f.usageType == "attachment_video") listOfNotNull(f.thumbnail?.let {
            obj("url" to it.url, "name" to "thumbnail", "width" to it.width, "height" to it.height, "media_type" to it.mediaType)
        }) else null,
    )

    fun attachment(f: FileRec) = obj("id" to f.id, "name" to f.name, "url" to f.url, "size" to f.bytes.size, "media_type" to f.mediaType)

    fun stream(s: StreamRec, v: UserRec) = obj(
        "id" to s.id, "name" to s.name, "description" to s.description, "path" to s.path, "is_default" to s.isDefault,
        "created" to s.created, "highlighted_labels" to s.highlightedLabels, "enc_channel" to obj("channel" to s.channel, "key" to base64(s.key)),
        "self" to obj(
            "subscribed" to (v.id in s.subscribers),
            "unread" to t.streamPosts(s).count { it.status == "published" && it.userId != v.id && it.created.after(s.lastRead[v.id] ?: Date(0)) },
            "permission" to listOfNotNull("read", "write".takeIf { t.canWrite(v, s) }, "community_admin".takeIf { v.isAdmin },
                "stream.moderate".takeIf { v.isAdmin }),
        ),
    )

    /** A post as [v] sees it; without a viewer only what is the same for everyone (for shared channels). */
    fun post(p: PostRec, v: UserRec?, comments: Int = 0): JsonObject {
        val a = t.user(p.userId)
        val o = obj(
            "id" to p.id, "streamid" to p.streamId, "user_id" to a.id, "name" to a.name, "profile" to a.name,
            "display_name" to a.displayName, "avatar" to a.avatar, "title" to p.title, "text" to p.text, "labels" to p.labels,
            "media" to p.media.map(::medium), "files" to p.files.map(::attachment), "mention_details" to mentions(p.text),
            "options" to p.options.map { o -> obj("id" to o.id, "text" to o.text, "vote_count" to p.votes.values.count { it == o.id }) },
            "language_information" to lang(p.language), "created" to p.created, "edited" to p.edited,
            "like_count" to p.likes.size, "comment_count" to t.postComments(p).size, "locked" to p.locked, "sticky" to p.sticky,
            "vote_count" to p.votes.size, "status" to p.status, "state_id" to "${p.id}-${p.version}",
        )
        if (v != null) {
            o.add("liked_by_user", json(v.id in p.likes))
            o.add("reported_by_user", json(v.id in p.reporters))
            o.add("posted_by_user", json(v.id == p.userId))
            o.add("subscribed_by_user", json(v.id in p.subscribers))
            o.add("reportable", json(v.id != p.userId))
            o.add("voted", json(v.id in p.votes))
            o.add("digest", json(if (v.id in p.favorites) 1 else 0))
        }
        if (comments > 0 && v != null) o.add("comments", json(t.postComments(p).takeLast(comments).map { comment(it, v) }))
        return o
    }

    fun comment(c: CommentRec, v: UserRec?): JsonObject {
        val a = t.user(c.userId)
        val o = obj(
            "id" to c.id, "postid" to c.postId, "user_id" to a.id, "name" to a.name, "profile" to a.name,
            "display_name" to a.displayName, "avatar" to a.avatar, "text" to c.text, "like_count" to c.likes.size,
            "state_id" to "${c.id}-${c.version}", "edited" to c.edited, "created" to c.created,
            "language_information" to lang(c.language), "mention_details" to mentions(c.text),
        )
        if (v != null) {
            o.add("posted_by_user", json(v.id == c.userId))
            o.add("liked_by_user", json(v.id in c.likes))
            o.add("reported_by_user", json(v.id in c.reporters))
            o.add("reportable", json(v.id != c.userId))
        }
        return o
    }

    private fun receiptState(m: MessageRec): String {
        val c = t.conversations[m.conversationId] ?: return "sent"
        val others = c.members.keys.filter { it != m.userId }
        val read = others.count { it in m.readBy }
        return when {
            others.isNotEmpty() && read == others.size -> "read"
            read > 0 -> "partially_read"
            else -> "sent"
        }
    }

    fun message(m: MessageRec): JsonObject {
        val a = m.userId?.let { t.user(it) }
        return obj(
            "id" to m.id, "conversation_id" to m.conversationId, "message_type" to m.type, "created" to m.created, "uuid" to m.uuid,
            "text" to m.text, "photos" to m.photos.map(::medium), "files" to m.files.map(::attachment), "addons" to m.addons,
            "name" to a?.displayName, "profile" to a?.name, "avatar" to a?.avatar, "user_id" to a?.id,
            "current_receipt_state" to if (m.type == "event") null else receiptState(m),
        )
    }

    fun receipt(m: MessageRec, userId: String) =
        obj("id" to "$userId-${m.id}", "message_id" to m.id, "receipt_type" to "read", "created" to m.readBy[userId],
            "user" to memberUser(t.user(userId)))

    fun messageInfo(m: MessageRec) =
        obj("message" to message(m), "message_receipts" to m.readBy.keys.filter { it != m.userId }.map { receipt(m, it) })

    fun member(c: ConversationRec, userId: String) =
        obj("conversation_id" to c.id, "user" to memberUser(t.user(userId)), "role" to c.members[userId])

    fun snippet(m: MessageRec) = m.text?.takeIf { it.isNotBlank() } ?: when {
        m.photos.isNotEmpty() -> "Photo"
        m.files.isNotEmpty() -> m.files.first().name
        else -> ""
    }

    /** A chat as [v] sees it, with its newest [limit] messages, newest first. */
    fun conversation(c: ConversationRec, v: UserRec, limit: Int = 0): JsonObject {
        val other = if (c.type == "one_on_one") c.members.keys.firstOrNull { it != v.id }?.let { t.user(it) } else null
        val all = t.conversationMessages(c)
        val firstUnread = all.firstOrNull { it.type != "event" && it.userId != v.id && v.id !in it.readBy }
        val mutedUntil = c.mutedUntil[v.id]?.takeIf { it.after(Date()) }
        val o = obj(
            "id" to c.id, "profile" to other?.name, "name" to (c.name ?: other?.displayName), "avatar" to (c.image?.url ?: other?.avatar),
            "snippet" to all.lastOrNull()?.let(::snippet), "folder" to if (v.id in c.archived) "archive" else "inbox",
            "conversation_type" to c.type, "modified" to c.modified, "is_unread" to t.isUnread(c, v),
            "is_admin" to (c.members[v.id] == "admin"), "muted" to (mutedUntil != null), "muted_until" to mutedUntil,
            "chat_markers" to listOfNotNull(firstUnread?.let {
                obj("id" to "unread-${c.id}", "chat_marker_type" to "unread", "title" to "Unread messages", "version" to 1,
                    "message_id" to it.id, "visibility" to "show")
            }),
            "features" to obj(
                "chat_message_receipts" to obj("enabled" to true),
                "chat_typing_notifications" to obj("enabled" to true,
                    "typing_notifications_channel" to obj("channel" to c.typingChannel, "key" to base64(c.typingKey))),
            ),
        )
        if (limit > 0) o.add("messages", json(all.takeLast(limit).reversed().map(::message)))
        return o
    }

    fun notification(n: NotificationRec): JsonObject {
        val a = n.actorId?.let { t.user(it) }
        return obj(
            "id" to n.id, "avatar" to a?.avatar, "profile" to a?.name, "text" to n.text, "notification_type" to n.type,
            "data_type" to n.dataType, "data_id" to n.dataId, "postid" to n.postId, "created" to n.created, "opened" to n.opened,
            "uri" to n.uri, "category" to if (n.type == "uri") "info" else null, "in_app" to true,
        )
    }

    fun status(v: UserRec) = obj(
        "id" to 1, "notifications" to t.notifications.values.count { it.userId == v.id && !it.opened },
        "unread_messages" to t.conversations.values.count { v.id in it.members && t.isUnread(it, v) },
        "announcement" to t.announcement?.let { (id, url, dismissible) -> obj("id" to id, "url" to url, "dismissible" to dismissible) },
        "update" to t.update?.let { (version, url) -> obj("version" to version, "url" to url) },
    )

    fun clientConfig(v: UserRec, subscribeKey: String) = obj(
        "id" to 1, "user" to user(v), "enc_channel" to obj("channel" to v.channel, "key" to base64(v.key)),
        "tenant" to obj(
            "feature_flags" to t.featureFlags,
            "integrations" to obj("pubnub" to obj("subscribe_key" to subscribeKey)),
            "general" to obj("name" to t.name, "url" to t.baseUrl(), "support_email" to "support@dev-tenant.example"),
            "max_users_in_group_chat" to t.maxUsersInGroupChat,
        ),
    )

    fun extension(e: ExtensionRec) =
        obj("id" to e.id, "parent_id" to e.parentId, "title" to e.title, "type" to e.type, "url" to e.url, "in_app" to e.inApp)
}
