// Part of the stand-in for the app's server (the tenant API, its login page and PubNub),
// which can't be had here. This file is the REST API under /api/2/: the endpoints the app's Retrofit
// services declare (core/client/v2/services), answered from the tenant's data. Each change is also
// published on the realtime channels: the user's own channel (client config) for chats, notifications
// and the status, the stream's channel for posts and comments (only what is the same for everyone).
package standin.server

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import okhttp3.Headers
import okhttp3.HttpUrl
import java.io.ByteArrayInputStream
import java.net.URLDecoder
import java.util.Date
import javax.imageio.ImageIO

class Req(val method: String, val url: HttpUrl, val headers: Headers, val body: ByteArray) {
    fun q(name: String): String? = url.queryParameter(name)

    fun json(): JsonObject = body.takeIf { it.isNotEmpty() }?.let { JsonParser.parseString(String(it, Charsets.UTF_8)) }
        ?.takeIf { it.isJsonObject }?.asJsonObject ?: throw ApiError(400, "A JSON object is expected")

    /** The fields of an HTML form post. */
    fun form(): Map<String, String> = String(body, Charsets.UTF_8).split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    class Part(val name: String, val fileName: String?, val contentType: String?, val bytes: ByteArray)

    fun parts(): List<Part> {
        val boundary = headers.get("Content-Type")?.substringAfter("boundary=", "")?.substringBefore(';')?.trim('"')
            ?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "multipart/form-data is expected")
        return String(body, Charsets.ISO_8859_1).split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { chunk ->
            val head = chunk.substringBefore("\r\n\r\n").lines()
            fun param(name: String) = head.firstOrNull { it.startsWith("Content-Disposition", true) }
                ?.let { Regex("(?<![a-z])$name=\"([^\"]*)\"").find(it)?.groupValues?.get(1) }
            Part(param("name") ?: "", param("filename"),
                head.firstOrNull { it.startsWith("Content-Type", true) }?.substringAfter(':')?.trim(),
                chunk.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1))
        }
    }
}

class Resp(val code: Int, val body: ByteArray = ByteArray(0), val contentType: String? = null, val headers: Map<String, String> = emptyMap()) {
    companion object {
        fun json(code: Int, body: JsonElement, headers: Map<String, String> = emptyMap()) =
            Resp(code, body.toString().toByteArray(), "application/json; charset=utf-8", headers)
        fun error(code: Int, message: String) = json(code, obj("error" to message))
        fun text(code: Int, text: String, type: String = "text/plain; charset=utf-8", headers: Map<String, String> = emptyMap()) =
            Resp(code, text.toByteArray(), type, headers)
    }
}

class Api(private val t: Tenant, private val rt: Realtime) {
    private val render = Render(t)
    private val empty = Resp(200, ByteArray(0), "application/json; charset=utf-8")

    private fun ok(body: JsonElement, headers: Map<String, String> = emptyMap()) = Resp.json(200, body, headers)
    private fun ok(list: List<JsonElement>) = Resp.json(200, json(list))

    fun handle(r: Req): Resp = try {
        synchronized(t) {
            val token = r.headers.get("Authorization")?.takeIf { it.startsWith("Token ") }?.let { t.tokens[it.removePrefix("Token ").trim()] }
                ?: throw ApiError(401, "Authentication credentials were not provided or are not valid")
            route(r, r.url.pathSegments().drop(2).filter { it.isNotEmpty() }, token)
        }
    } catch (e: ApiError) {
        Resp.error(e.code, e.message ?: "")
    } catch (e: RuntimeException) {
        if (e is JsonParseException || e is IllegalStateException || e is UnsupportedOperationException || e is NumberFormatException) {
            Resp.error(400, "Malformed request: ${e.message}")
        } else {
            e.printStackTrace()
            Resp.error(500, e.toString())
        }
    }

    private fun JsonObject.str(key: String): String? = get(key)?.takeIf { it.isJsonPrimitive }?.asString
    private fun JsonObject.list(key: String): JsonArray = get(key)?.takeIf { it.isJsonArray }?.asJsonArray ?: JsonArray()
    private fun JsonArray.files() = map { t.file(it.asJsonObject.get("id").asInt) }
    private fun date(text: String) = runCatching { parseDate(text) }.getOrElse { throw ApiError(400, "Bad date: $text") }
    private fun forbidden(message: String): Nothing = throw ApiError(403, message)

    private fun route(r: Req, s: List<String>, token: TokenRec): Resp {
        val v = token.user
        fun on(method: String, pattern: String) =
            r.method == method && pattern.split('/').let { p -> p.size == s.size && p.indices.all { p[it] == "*" || p[it] == s[it] } }
        fun int(i: Int) = s[i].toIntOrNull() ?: throw ApiError(404, "Not found: ${s[i]}")
        fun limit(default: Int) = r.q("limit")?.toIntOrNull()?.coerceIn(0, 1000) ?: default
        fun ids(i: Int) = s[i].split(',').map { id -> t.conversation(id.trim().toIntOrNull() ?: throw ApiError(404, "Not found: $id"), v) }
        return when {
            // Session, user and tenant
            on("GET", "status") -> ok(render.status(v))
            on("GET", "sync") -> sync(token)
            on("GET", "config/client") -> ok(render.clientConfig(v, rt.subscribeKey))
            on("POST", "login") -> ok(obj("token" to token.token, "public_id" to token.publicId))
            on("POST", "logout") -> {
                t.tokens.remove(token.token)
                r.q("deviceid")?.let { t.devices.remove(it) }
                empty
            }
            on("PUT", "devices") -> {
                val b = r.json()
                val id = b.str("id")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "The device id is missing")
                val push = b.str("token")?.takeIf { it.isNotBlank() } ?: throw ApiError(400, "The push token is missing")
                t.devices[id] = DeviceRec(id, v.id, push, b.str("app_id") ?: "")
                empty
            }
            on("GET", "users/me") -> ok(render.user(v))
            on("PUT", "users/me") -> updateMe(v, r.json())
            on("PUT", "users/me/password") -> {
                val b = r.json()
                if (b.str("old_password") != v.password) throw ApiError(400, "The current password is wrong")
                val new = b.str("new_password") ?: ""
                if (new.length < 6) throw ApiError(400, "The new password must have at least 6 characters")
                v.password = new
                empty
            }
            on("GET", "extensions") -> ok(t.extensions.map(render::extension))

            // People
            on("GET", "profiles") -> {
                val q = r.q("q")?.trim()?.lowercase().orEmpty()
                val bots = r.q("include_bots")?.toBoolean() ?: false
                ok(t.users.values.filter { (bots || !it.isBot) && (q.isEmpty() || q in it.displayName.lowercase() || q in it.name) }
                    .sortedBy { it.displayName.lowercase() }.drop(r.q("offset")?.toIntOrNull() ?: 0).take(limit(40)).map(render::profile))
            }
            on("GET", "profiles/suggest") -> {
                val q = r.q("q")?.trim()?.lowercase().orEmpty()
                ok(t.users.values.filter { (r.q("include_self") == "true" || it != v) && (q in it.displayName.lowercase() || q in it.name) }
                    .sortedBy { it.displayName.lowercase() }.take(20).map { render.suggestion(it.name, it.displayName, it.avatar) })
            }
            on("GET", "profiles/*") -> {
                val u = t.userByName(s[1])
                ok(obj("user" to render.profile(u), "self" to obj("is_me" to (u == v), "is_managed_by_me" to false)))
            }
            on("GET", "translations/post/*") -> {
                val p = t.post(int(2))
                val to = language(r)
                ok(obj("id" to p.id, "state_id" to "${p.id}-${p.version}", "title" to translate(p.title, p.language, to),
                    "text" to translate(p.text, p.language, to)))
            }
            on("GET", "translations/comment/*") -> {
                val c = t.comment(int(2))
                ok(obj("id" to c.id, "state_id" to "${c.id}-${c.version}", "text" to translate(c.text, c.language, language(r))))
            }

            // Streams and posts
            on("GET", "streams") -> ok(t.streams.values.map { render.stream(it, v) })
            on("GET", "streams/*") -> ok(render.stream(t.stream(int(1)), v))
            on("GET", "streams/*/labels/suggest") -> {
                val q = r.q("q")?.trim()?.lowercase().orEmpty()
                ok(t.streamPosts(t.stream(int(1))).filter { it.status == "published" }.flatMap { it.labels }
                    .filter { q in it.lowercase() }.distinctBy { it.lowercase() }.sorted().map { render.suggestion(it, it) })
            }
            on("POST", "streams/*/subscribe") || on("DELETE", "streams/*/subscribe") -> {
                val st = t.stream(int(1))
                if (r.method == "POST") st.subscribers += v.id else st.subscribers -= v.id
                ok(render.stream(st, v))
            }
            on("GET", "streams/*/posts") -> listPosts(r, t.stream(int(1)), v, limit(20))
            on("POST", "streams/*/posts") -> createPost(r.json(), t.stream(int(1)), v)
            on("GET", "posts/*") -> ok(render.post(t.post(int(1)), v, limit(100)))
            on("GET", "posts/*/likes") -> ok(t.post(int(1)).likes.map { render.profile(t.user(it)) })
            on("PUT", "posts/*") -> updatePost(r.json(), t.post(int(1)), v)
            on("DELETE", "posts/*") || on("POST", "posts/*/kill") -> {
                val p = t.post(int(1))
                if (r.method == "DELETE" && p.userId != v.id) forbidden("Only the author may delete this post")
                if (r.method == "POST" && !v.isAdmin) forbidden("Only an admin may remove posts of others")
                p.deleted = true
                pushPost(p, "delete")
                empty
            }
            on("POST", "posts/*/report") -> {
                val p = t.post(int(1))
                if (p.userId == v.id) throw ApiError(400, "You cannot report your own post")
                p.reporters += v.id
                ok(render.post(p, v))
            }
            on("POST", "posts/*/like") || on("DELETE", "posts/*/like") -> {
                val p = t.post(int(1))
                t.likePost(p, v, r.method == "POST")
                pushPost(p, "update")
                pushNotifications()
                ok(render.post(p, v))
            }
            on("POST", "posts/*/favorite") || on("DELETE", "posts/*/favorite") -> {
                val p = t.post(int(1))
                if (r.method == "POST") p.favorites += v.id else p.favorites -= v.id
                ok(render.post(p, v))
            }
            on("POST", "posts/*/subscribe") || on("DELETE", "posts/*/subscribe") -> {
                val p = t.post(int(1))
                if (r.method == "POST") p.subscribers += v.id else p.subscribers -= v.id
                ok(render.post(p, v))
            }
            on("POST", "posts/*/vote/*") -> {
                val p = t.post(int(1))
                val option = p.options.firstOrNull { it.id == int(3) } ?: throw ApiError(404, "No such option")
                if (p.locked) forbidden("The poll is closed")
                p.votes[v.id] = option.id
                p.modified = Date()
                pushPost(p, "update")
                ok(render.post(p, v))
            }

            // Comments
            on("GET", "posts/*/comments") -> ok(t.postComments(t.post(int(1))).takeLast(limit(100)).map { render.comment(it, v) })
            on("POST", "posts/*/comments") -> {
                val p = t.post(int(1))
                val b = r.json()
                val uuid = b.str("uuid")
                t.postComments(p).firstOrNull { uuid != null && it.uuid == uuid && it.userId == v.id }?.let { return ok(render.comment(it, v)) }
                val text = b.str("text") ?: ""
                if (text.isBlank()) throw ApiError(400, "The comment text must not be empty")
                if (p.locked) forbidden("The post is locked for comments")
                val c = t.addComment(p, v, text, uuid)
                pushComment(c, "create")
                pushPost(p, "update")
                pushNotifications()
                ok(render.comment(c, v))
            }
            on("GET", "comments/*/likes") -> ok(t.comment(int(1)).likes.map { render.profile(t.user(it)) })
            on("PUT", "comments/*") -> {
                val c = t.comment(int(1))
                if (c.userId != v.id) forbidden("Only the author may edit this comment")
                val text = r.json().str("text") ?: ""
                if (text.isBlank()) throw ApiError(400, "The comment text must not be empty")
                c.text = text
                c.edited = Date()
                c.modified = c.edited!!
                c.version++
                pushComment(c, "update")
                ok(render.comment(c, v))
            }
            on("DELETE", "comments/*") || on("POST", "comments/*/kill") -> {
                val c = t.comment(int(1))
                if (r.method == "DELETE" && c.userId != v.id) forbidden("Only the author may delete this comment")
                if (r.method == "POST" && !v.isAdmin) forbidden("Only an admin may remove comments of others")
                c.deleted = true
                pushComment(c, "delete")
                t.posts[c.postId]?.let { pushPost(it, "update") }
                empty
            }
            on("POST", "comments/*/like") || on("DELETE", "comments/*/like") -> {
                val c = t.comment(int(1))
                t.likeComment(c, v, r.method == "POST")
                pushComment(c, "update")
                pushNotifications()
                ok(render.comment(c, v))
            }
            on("POST", "comments/*/report") -> {
                val c = t.comment(int(1))
                if (c.userId == v.id) throw ApiError(400, "You cannot report your own comment")
                c.reporters += v.id
                ok(render.comment(c, v))
            }

            // Chats
            on("GET", "conversations") -> {
                val folder = r.q("folder") ?: "inbox"
                if (folder != "inbox" && folder != "archive") throw ApiError(400, "Unknown folder $folder")
                val before = r.q("before")?.let(::date)
                ok(t.conversations.values.filter {
                    v.id in it.members && (v.id in it.archived) == (folder == "archive") && (before == null || it.modified.before(before))
                }.sortedByDescending { it.modified }.take(limit(40)).map { render.conversation(it, v) })
            }
            on("GET", "conversations/*") -> {
                val c = t.conversation(int(1), v)
                val all = t.conversationMessages(c)
                ok(render.conversation(c, v, limit(0)), pagingHeaders(all.size > limit(0), false))
            }
            on("GET", "conversations/by_user/*") -> {
                val other = t.userByName(s[2])
                if (other == v) throw ApiError(400, "A chat needs another user")
                val c = t.oneOnOne(v, other)
                ok(render.conversation(c, v, limit(0)), pagingHeaders(t.conversationMessages(c).size > limit(0), false))
            }
            on("POST", "conversations") -> createGroup(r.json(), v)
            on("POST", "conversations/*/read_all") || on("DELETE", "conversations/*/read_all") -> {
                ids(1).forEach { c ->
                    if (r.method == "POST") pushRead(c, v, t.markRead(c, v)) else c.markedUnread += v.id
                    pushConversation(c, listOf(v))
                }
                empty
            }
            on("POST", "conversations/*/archive") || on("DELETE", "conversations/*/archive") -> {
                val c = t.conversation(int(1), v)
                if (r.method == "POST") c.archived += v.id else c.archived -= v.id
                pushConversation(c, listOf(v))
                ok(render.conversation(c, v))
            }
            on("POST", "conversations/*/archive_all") || on("DELETE", "conversations/*/archive_all") -> {
                ids(1).forEach { c ->
                    if (r.method == "POST") c.archived += v.id else c.archived -= v.id
                    pushConversation(c, listOf(v))
                }
                empty
            }
            on("POST", "conversations/*/leave") -> {
                val c = t.conversation(int(1), v)
                if (c.type != "group") throw ApiError(400, "Only group chats can be left")
                removeMember(c, v, v)
                empty
            }
            on("POST", "conversations/*/mute") || on("DELETE", "conversations/*/mute") -> {
                val c = t.conversation(int(1), v)
                if (r.method == "POST") {
                    val hours = r.json().get("hours")?.asLong ?: 0
                    if (hours <= 0) throw ApiError(400, "Muting needs a positive number of hours")
                    c.mutedUntil[v.id] = Date(System.currentTimeMillis() + hours * 3_600_000)
                } else c.mutedUntil.remove(v.id)
                pushConversation(c, listOf(v))
                ok(render.conversation(c, v))
            }
            on("GET", "conversations/*/members") -> {
                val c = t.conversation(int(1), v)
                ok(c.members.keys.sortedBy { t.user(it).displayName.lowercase() }.drop(r.q("offset")?.toIntOrNull() ?: 0)
                    .take(limit(30)).map { render.member(c, it) })
            }
            on("DELETE", "conversations/*/members/*") -> {
                val c = t.conversation(int(1), v)
                removeMember(c, t.user(s[3]), v)
                empty
            }
            on("PUT", "conversations/*/members/*") -> {
                val c = t.conversation(int(1), v)
                val u = t.user(s[3])
                if (c.type != "group") throw ApiError(400, "Only group chats have members to manage")
                if (c.members[v.id] != "admin") forbidden("Only a group admin may change members")
                if (r.body.isEmpty() || r.body.all { it.toInt().toChar().isWhitespace() }) {
                    if (u.id in c.members) throw ApiError(400, "${u.displayName} is already in the group")
                    c.members[u.id] = "member"
                    event(c, "${v.displayName} added ${u.displayName}")
                    ok(render.member(c, u.id))
                } else {
                    val role = r.json().str("role")
                    if (role != "admin" && role != "member") throw ApiError(400, "Unknown role $role")
                    if (u.id !in c.members) throw ApiError(404, "${u.displayName} is not in the group")
                    c.members[u.id] = role
                    pushConversation(c)
                    empty
                }
            }
            on("PUT", "conversations/*") -> {
                val c = t.conversation(int(1), v)
                val b = r.json()
                if (c.type != "group") throw ApiError(400, "Only group chats can be renamed or get an image")
                if (b.has("image_id")) {
                    c.image = t.file(b.get("image_id").asInt)
                    event(c, "${v.displayName} changed the group image")
                } else {
                    val name = b.str("name")?.trim().orEmpty()
                    if (name.isEmpty()) throw ApiError(400, "The group name must not be empty")
                    c.name = name
                    event(c, "${v.displayName} renamed the group to $name")
                }
                ok(render.conversation(c, v))
            }

            // Messages
            on("GET", "conversations/*/messages") -> listMessages(r, t.conversation(int(1), v), limit(30))
            on("POST", "conversations/*/messages") -> sendMessage(r.json(), t.conversation(int(1), v), v)
            on("POST", "conversations/*/messages/*/read") -> {
                val c = t.conversation(int(1), v)
                val first = r.q("first_message_id")?.toIntOrNull() ?: int(3)
                pushRead(c, v, t.markRead(c, v, minOf(first, int(3))..maxOf(first, int(3))))
                pushConversation(c, listOf(v))
                empty
            }
            on("GET", "conversations/*/message_info/*") -> {
                val c = t.conversation(int(1), v)
                val m = t.message(int(3)).takeIf { it.conversationId == c.id } ?: throw ApiError(404, "Message not found")
                ok(render.messageInfo(m))
            }

            // Notifications
            on("GET", "notifications") -> {
                val before = r.q("before")?.let(::date)
                ok(t.notifications.values.filter { it.userId == v.id && (before == null || it.created.before(before)) }
                    .sortedByDescending { it.created }.take(limit(30)).map(render::notification))
            }
            on("PUT", "notification/*/opened") -> {
                val n = t.notifications[int(1)]?.takeIf { it.userId == v.id } ?: throw ApiError(404, "Notification not found")
                n.opened = true
                pushStatus(v)
                empty
            }
            on("POST", "notifications/opened") -> {
                t.notifications.values.filter { it.userId == v.id }.forEach { it.opened = true }
                pushStatus(v)
                empty
            }

            // Files
            on("GET", "files/video/upload/token") -> ok(obj(
                "upload_url" to "${t.baseUrl()}/video-upload",
                "additional_form_data" to listOf(obj("name" to "key", "value" to "videos/${newSecret(8)}/\${filename}"),
                    obj("name" to "success_action_status", "value" to "201")),
            ))
            on("POST", "files/video/upload") -> {
                val b = r.json()
                val video = t.uploadedVideos.remove(b.str("key") ?: "") ?: throw ApiError(404, "Nothing was uploaded under this key")
                t.files[video.id] = video
                ok(render.medium(video))
            }
            on("POST", "files/attachment_file") -> {
                val part = r.parts().firstOrNull { it.name == "file" } ?: throw ApiError(400, "The file part is missing")
                ok(render.attachment(t.addFile(part.fileName ?: "file", part.contentType ?: "application/octet-stream", "attachment_file", part.bytes)))
            }
            on("POST", "files/*") -> {
                if (s[1] !in setOf("attachment_image", "avatar", "chat_group_image")) throw ApiError(400, "Unknown usage type ${s[1]}")
                val part = r.parts().firstOrNull { it.name == "file" } ?: throw ApiError(400, "The file part is missing")
                val size = runCatching {
                    ImageIO.createImageInputStream(ByteArrayInputStream(part.bytes)).use { input ->
                        ImageIO.getImageReaders(input).next().run { setInput(input); getWidth(0) to getHeight(0) }
                    }
                }.getOrNull() ?: throw ApiError(400, "The file is not an image")
                ok(render.medium(t.addFile(part.fileName ?: "image", part.contentType ?: "image/jpeg", s[1], part.bytes, size.first, size.second)))
            }
            else -> throw ApiError(404, "No such endpoint: ${r.method} /api/2/${s.joinToString("/")}")
        }
    }

    // region Handlers

    private fun sync(token: TokenRec): Resp {
        val v = token.user
        val since = (token.lastSync ?: token.issued).time / 1000 * 1000
        token.lastSync = Date()
        return ok(obj(
            "synced_at" to token.lastSync,
            "conversations" to t.conversations.values.filter { v.id in it.members && it.modified.time >= since }.map { render.conversation(it, v) },
            "posts" to t.posts.values.filter { !it.deleted && it.status == "published" && it.modified.time >= since }.map { render.post(it, v) },
            "comments" to t.comments.values.filter { !it.deleted && it.modified.time >= since }.map { render.comment(it, v) },
            "notifications" to t.notifications.values.filter { it.userId == v.id && it.created.time >= since }.map(render::notification),
        ))
    }

    private fun updateMe(v: UserRec, b: JsonObject): Resp {
        b.str("display_name")?.let { if (it.isBlank()) throw ApiError(400, "The name must not be empty"); v.displayName = it.trim() }
        b.str("email")?.let { if ('@' !in it) throw ApiError(400, "This is not an e-mail address: $it"); v.email = it.trim() }
        val fieldMobile = b.list("custom_fields").map { it.asJsonObject }.firstOrNull { it.str("key") == "mobile" }?.str("value")
        (fieldMobile?.takeIf { it != v.mobile } ?: b.str("mobile"))?.let { v.mobile = it.trim() }
        if (b.has("avatar")) {
            val avatar = b.str("avatar")
            if (avatar != v.avatar && avatar != null && t.files.values.none { it.url == avatar }) throw ApiError(400, "The avatar must be an uploaded image")
            v.avatar = avatar
        }
        return ok(render.user(v))
    }

    private fun language(r: Req) = r.q("language")?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError(400, "The target language is missing")

    /** No translation service can be had here: the text comes back marked with the target language. */
    private fun translate(text: String, from: String, to: String) = if (from == to || text.isEmpty()) text else "[$to] $text"

    private fun listPosts(r: Req, st: StreamRec, v: UserRec, limit: Int): Resp {
        r.q("filter")?.let { filter ->
            val statuses = JsonParser.parseString(filter).asJsonObject.list("status").map { it.asString }
            return ok(t.streamPosts(st).filter { it.status in statuses && (it.userId == v.id || v.isAdmin) }
                .sortedByDescending { it.created }.take(limit).map { render.post(it, v) })
        }
        val labels = r.q("labels").orEmpty().split(',').map { it.trim().lowercase() }.filter { it.isNotEmpty() }
        val posts = t.streamPosts(st).filter { p -> p.status == "published" && (labels.isEmpty() || p.labels.any { it.lowercase() in labels }) }
        val before = r.q("before")?.let(::date)
        return ok(if (before == null) {
            st.lastRead[v.id] = Date()
            posts.sortedWith(compareByDescending<PostRec> { it.sticky }.thenByDescending { it.created })
        } else {
            posts.filter { !it.sticky && it.created.before(before) }.sortedByDescending { it.created }
        }.take(limit).map { render.post(it, v) })
    }

    private fun createPost(b: JsonObject, st: StreamRec, v: UserRec): Resp {
        if (!t.canWrite(v, st)) forbidden("You may not post in ${st.name}")
        val uuid = b.str("uuid")
        t.streamPosts(st).firstOrNull { uuid != null && it.uuid == uuid && it.userId == v.id }?.let { return ok(render.post(it, v)) }
        val text = b.str("text") ?: ""
        val media = b.list("media").files()
        if (text.isBlank() && media.isEmpty()) throw ApiError(400, "The post text must not be empty")
        val options = b.list("options").map { it.asJsonObject.str("text")?.trim().orEmpty() }
        if (options.size == 1 || options.any { it.isEmpty() }) throw ApiError(400, "A poll needs at least two options with a text")
        val labels = b.list("labels").map { it.asString.trim() }.filter { it.isNotEmpty() }.distinct()
        val post = t.addPost(st, v, b.str("title")?.trim().orEmpty(), text, labels, media, options, uuid)
        pushPost(post, "create")
        return ok(render.post(post, v))
    }

    /** One PUT for edits, pinning (`sticky`) and locking (`locked`): the body tells them apart. */
    private fun updatePost(b: JsonObject, p: PostRec, v: UserRec): Resp {
        when {
            b.has("sticky") -> {
                if (!v.isAdmin) forbidden("Only an admin may pin posts")
                p.sticky = b.get("sticky").asBoolean
            }
            b.has("locked") -> {
                if (!v.isAdmin && p.userId != v.id) forbidden("Only the author or an admin may lock this post")
                p.locked = b.get("locked").asBoolean
            }
            else -> {
                if (p.userId != v.id) forbidden("Only the author may edit this post")
                val text = b.str("text") ?: ""
                val media = b.list("media").files()
                if (text.isBlank() && media.isEmpty()) throw ApiError(400, "The post text must not be empty")
                p.title = b.str("title")?.trim().orEmpty()
                p.text = text
                p.labels = b.list("labels").map { it.asString.trim() }.filter { it.isNotEmpty() }.distinct()
                p.media = media
                p.files = b.list("files").files()
                p.edited = Date()
                p.version++
            }
        }
        p.modified = Date()
        pushPost(p, "update")
        return ok(render.post(p, v))
    }

    private fun createGroup(b: JsonObject, v: UserRec): Resp {
        val name = b.str("name")?.trim().orEmpty()
        if (name.isEmpty()) throw ApiError(400, "The group name must not be empty")
        val others = b.list("usernames").map { t.userByName(it.asString) }.filter { it != v }.distinct()
        if (others.isEmpty()) throw ApiError(400, "A group needs at least one other member")
        if (others.size + 1 > t.maxUsersInGroupChat) throw ApiError(400, "A group can have at most ${t.maxUsersInGroupChat} members")
        val c = ConversationRec(t.id(), "group", name, t.stamp("modified"))
        c.members[v.id] = "admin"
        others.forEach { c.members[it.id] = "member" }
        b.get("group_image")?.takeIf { !it.isJsonNull }?.let { c.image = t.file(it.asInt) }
        t.conversations[c.id] = c
        event(c, "${v.displayName} created the group")
        return ok(render.conversation(c, v))
    }

    private fun removeMember(c: ConversationRec, u: UserRec, by: UserRec) {
        if (c.type != "group") throw ApiError(400, "Only group chats have members to manage")
        if (u != by && c.members[by.id] != "admin") forbidden("Only a group admin may remove members")
        if (c.members.remove(u.id) == null) throw ApiError(404, "${u.displayName} is not in the group")
        if (c.members.isNotEmpty() && "admin" !in c.members.values) c.members[c.members.keys.first()] = "admin"
        (c.members.keys + u.id).forEach { uid -> t.user(uid).let { toUser(it, "conversation_member", "delete", u.id, obj("conversation_id" to c.id)) } }
        event(c, if (u == by) "${u.displayName} left the group" else "${by.displayName} removed ${u.displayName}")
    }

    private fun listMessages(r: Req, c: ConversationRec, limit: Int): Resp {
        val all = t.conversationMessages(c)
        val page: List<MessageRec>
        val hasBefore: Boolean
        val hasAfter: Boolean
        val before = r.q("before")?.let(::date)
        val after = r.q("after")?.let(::date)
        val around = r.q("message_id")?.toIntOrNull()
        when {
            before != null -> all.filter { it.created.before(before) }.let { older ->
                page = older.takeLast(limit); hasBefore = older.size > page.size; hasAfter = all.size > older.size
            }
            after != null -> all.filter { it.created.after(after) }.let { newer ->
                page = newer.take(limit); hasAfter = newer.size > page.size; hasBefore = all.size > newer.size
            }
            else -> {
                val at = around?.let { id -> all.indexOfFirst { it.id == id }.takeIf { it >= 0 } ?: throw ApiError(404, "Message not found") }
                val start = if (at == null) maxOf(0, all.size - limit) else maxOf(0, minOf(at - limit / 2, all.size - limit))
                page = all.subList(start, minOf(all.size, start + limit))
                hasBefore = start > 0
                hasAfter = start + page.size < all.size
            }
        }
        return ok(json(page.reversed().map(render::message)), pagingHeaders(hasBefore, hasAfter))
    }

    private fun pagingHeaders(before: Boolean, after: Boolean) = mapOf("X-Has-More-Before" to "$before", "X-Has-More-After" to "$after")

    private fun sendMessage(b: JsonObject, c: ConversationRec, v: UserRec): Resp {
        val uuid = b.str("uuid")
        t.conversationMessages(c).firstOrNull { uuid != null && it.uuid == uuid && it.userId == v.id }?.let { return ok(render.message(it)) }
        val text = b.str("text")
        val photos = b.list("photos").files()
        val files = b.list("files").files()
        val addons = b.list("addons")
        if (text.isNullOrBlank() && photos.isEmpty() && files.isEmpty() && addons.size() == 0) throw ApiError(400, "The message must not be empty")
        val type = b.str("message_type") ?: "regular"
        if (type != "regular" && type != "control") throw ApiError(400, "Unknown message type $type")
        val m = t.addMessage(c, v, text, type, photos, files, uuid, addons)
        pushMessage(c, m)
        return ok(render.message(m))
    }

    /** A system line in the chat ("… added …"), sent to every member with the chat itself. */
    private fun event(c: ConversationRec, text: String) = pushMessage(c, t.addMessage(c, null, text, "event"))

    // endregion

    // region Realtime

    private fun toUser(u: UserRec, type: String, action: String, id: Any, data: JsonObject?, meta: JsonObject? = null) =
        rt.publish(u.channel, u.key, type, action, id, data, meta)

    private fun toStream(streamId: Int, type: String, action: String, id: Int, data: JsonObject?) {
        val st = t.streams[streamId] ?: return
        rt.publish(st.channel, st.key, type, action, id, data)
    }

    private fun pushPost(p: PostRec, action: String) =
        toStream(p.streamId, "post", action, p.id, if (action == "delete") null else render.post(p, null))

    private fun pushComment(c: CommentRec, action: String) =
        toStream(t.posts[c.postId]?.streamId ?: 0, "comment", action, c.id, if (action == "delete") null else render.comment(c, null))

    private fun pushStatus(u: UserRec) = toUser(u, "status", "update", 1, render.status(u))

    private fun pushNotifications() {
        t.createdNotifications.forEach { n ->
            val u = t.user(n.userId)
            toUser(u, "notification", "create", n.id, render.notification(n))
            pushStatus(u)
        }
        t.createdNotifications.clear()
    }

    private fun pushConversation(c: ConversationRec, users: Collection<UserRec> = c.members.keys.map { t.user(it) }) = users.forEach {
        toUser(it, "conversation", "update", c.id, render.conversation(c, it))
        pushStatus(it)
    }

    /** The new message to every member, chained to the one before it, then the changed chat. */
    private fun pushMessage(c: ConversationRec, m: MessageRec) {
        val previous = t.conversationMessages(c).lastOrNull { it.id < m.id }?.id
        c.members.keys.forEach { toUser(t.user(it), "message", "create", m.id, render.message(m), previous?.let { p -> obj("previous_message_id" to p) }) }
        pushConversation(c)
    }

    /** Tells the senders of messages [reader] just read: the message's new receipt state and the receipt. */
    private fun pushRead(c: ConversationRec, reader: UserRec, read: List<MessageRec>) = read.filter { it.userId != null }.forEach { m ->
        val sender = t.user(m.userId)
        toUser(sender, "message", "update", m.id, render.message(m))
        toUser(sender, "message_receipt", "create", "${reader.id}-${m.id}", render.receipt(m, reader.id))
    }

    // endregion
}
