// Part of the stand-in for the app's server (the tenant API, its login page and PubNub),
// which can't be had here. This file holds the tenant's data: plain in-memory records, the small
// seeded tenant, and the changes the API makes to them.
package standin.server

import java.security.SecureRandom
import java.util.Date
import java.util.UUID

private val random = SecureRandom()

/** A fresh AES-128 key, as the channels of the client config, the streams and the chats carry. */
internal fun newKey() = ByteArray(16).also { random.nextBytes(it) }

internal fun newSecret(bytes: Int = 20) = ByteArray(bytes).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }

class ApiError(val code: Int, message: String) : Exception(message)

class UserRec(
    val name: String, var displayName: String, var password: String?, var email: String,
    var mobile: String, var department: String, val role: String = "member", val isBot: Boolean = false,
    val created: Date,
) {
    val id: String = UUID.nameUUIDFromBytes(name.toByteArray()).toString()
    var avatar: String? = null
    var firstLogin: Date? = null
    var lastLogin: Date? = null
    /** The user's own realtime channel, named in the client config. */
    val channel = "private-$name-${newSecret(4)}"
    val key = newKey()
    val isAdmin get() = role == "admin"
}

class TokenRec(val token: String, val user: UserRec, val publicId: String, val issued: Date) {
    var lastSync: Date? = null
}

class DeviceRec(val id: String, val userId: String, val pushToken: String, val appId: String)

class FileRec(
    val id: Int, val name: String, val mediaType: String, val usageType: String, val bytes: ByteArray,
    val width: Int, val height: Int, val url: String,
) {
    /** a video's still picture, as the server makes one from the video */
    var thumbnail: FileRec? = null
}

class StreamRec(val id: Int, val name: String, val path: String, val description: String, val isDefault: Boolean,
                val created: Date, val adminsOnlyWrite: Boolean) {
    val subscribers = mutableSetOf<String>()
    /** The labels the stream's header offers as filters, in their order. */
    val highlightedLabels = mutableListOf<String>()
    /** When each user last opened the stream's first page; newer posts count as unread. */
    val lastRead = mutableMapOf<String, Date>()
    val channel = "stream-$id-${newSecret(4)}"
    val key = newKey()
}

class OptionRec(val id: Int, val text: String)

class PostRec(
    val id: Int, val streamId: Int, val userId: String, var title: String, var text: String, var labels: List<String>,
    var media: List<FileRec>, var files: List<FileRec>, val options: List<OptionRec>, val created: Date,
    var status: String, val uuid: String?, var language: String = "en",
) {
    var edited: Date? = null
    var modified: Date = created
    var version = 1
    var locked = false
    var sticky = false
    var deleted = false
    val likes = linkedSetOf<String>()
    val favorites = mutableSetOf<String>()
    val subscribers = mutableSetOf(userId)
    val reporters = mutableSetOf<String>()
    val votes = linkedMapOf<String, Int>()
}

class CommentRec(val id: Int, val postId: Int, val userId: String, var text: String, val created: Date, val uuid: String?,
                 var language: String = "en") {
    var edited: Date? = null
    var modified: Date = created
    var version = 1
    var deleted = false
    val likes = linkedSetOf<String>()
    val reporters = mutableSetOf<String>()
}

class ConversationRec(val id: Int, val type: String, var name: String?, var modified: Date) {
    /** user id to role ("admin" or "member"), in the order they joined */
    val members = linkedMapOf<String, String>()
    val archived = mutableSetOf<String>()
    /** users who marked the chat unread by hand */
    val markedUnread = mutableSetOf<String>()
    val mutedUntil = mutableMapOf<String, Date>()
    var image: FileRec? = null
    val typingChannel = "typing-$id-${newSecret(4)}"
    val typingKey = newKey()
}

class MessageRec(
    val id: Int, val conversationId: Int, val userId: String?, val type: String, val text: String?,
    val photos: List<FileRec>, val files: List<FileRec>, val created: Date, val uuid: String?,
    val addons: com.google.gson.JsonArray = com.google.gson.JsonArray(),
) {
    /** user id to the time the user read it; the sender has read it when sending */
    val readBy = linkedMapOf<String, Date>()
}

class NotificationRec(
    val id: Int, val userId: String, val actorId: String?, val type: String, val dataType: String, val dataId: Int,
    val postId: Int, val text: String, val created: Date, val uri: String? = null,
) {
    var opened = false
}

class ExtensionRec(val id: String, val parentId: String?, val title: String, val type: String, val url: String?, val inApp: Boolean)

/** The whole tenant. Every read and write of the API holds the tenant's lock. */
class Tenant(val domain: String) {
    val name = "Stand-in Team"
    val users = linkedMapOf<String, UserRec>()
    val tokens = mutableMapOf<String, TokenRec>()
    val quickLoginCodes = mutableMapOf<String, String>()
    val devices = mutableMapOf<String, DeviceRec>()
    val files = mutableMapOf<Int, FileRec>()
    /** video uploads by their storage key, waiting to be registered */
    val uploadedVideos = mutableMapOf<String, FileRec>()
    /** set while the storage that takes video uploads is out of service: it answers 503, as S3 does then */
    var storageOutage = false
    val streams = linkedMapOf<Int, StreamRec>()
    val posts = linkedMapOf<Int, PostRec>()
    val comments = linkedMapOf<Int, CommentRec>()
    val conversations = linkedMapOf<Int, ConversationRec>()
    val messages = linkedMapOf<Int, MessageRec>()
    val notifications = linkedMapOf<Int, NotificationRec>()
    val extensions = mutableListOf<ExtensionRec>()
    /** What GET status offers besides the counts; both stay empty unless a test sets them. */
    var announcement: Triple<String, String, Boolean>? = null
    var update: Pair<String, String>? = null
    val featureFlags = linkedMapOf(
        "chat_creation" to true, "group_chat" to true, "chat_mark_read_unread" to true, "photo_upload" to true,
        "post_polls" to true, "file_upload_on_mobile" to true, "video_upload_on_mobile" to true, "video_upload" to true,
        "inline_translations" to true, "edit_name" to true, "edit_email" to true, "edit_mobile" to true,
        "edit_password" to true, "show_like_details" to true, "share_buttons" to true, "profile_call_button" to true,
        "experimental_mobile_fingerprint_pin_locking" to false, "zendesk_on_mobile" to false,
    )
    /** The most members a group chat may have, the user who creates it included. */
    var maxUsersInGroupChat = 200
    private var nextId = 100
    private val clocks = mutableMapOf<String, Long>()

    fun id() = ++nextId

    /**
     * Now, to the second (the API's date format), but never the same second twice within [line]:
     * the app pages by these dates, so two items of one list must not share one.
     */
    fun stamp(line: String): Date {
        val now = System.currentTimeMillis() / 1000 * 1000
        val t = maxOf(now, (clocks[line] ?: 0L) + 1000)
        clocks[line] = t
        return Date(t)
    }

    fun baseUrl() = "http://$domain"

    fun user(id: String?) = users.values.firstOrNull { it.id == id } ?: throw ApiError(404, "User not found")
    fun userByName(name: String) = users[name] ?: throw ApiError(404, "User $name not found")
    fun stream(id: Int) = streams[id] ?: throw ApiError(404, "Stream not found")
    fun post(id: Int) = posts[id]?.takeIf { !it.deleted } ?: throw ApiError(404, "Post not found")
    fun comment(id: Int) = comments[id]?.takeIf { !it.deleted } ?: throw ApiError(404, "Comment not found")
    fun conversation(id: Int, viewer: UserRec) =
        conversations[id]?.takeIf { viewer.id in it.members } ?: throw ApiError(404, "Conversation not found")
    fun message(id: Int) = messages[id] ?: throw ApiError(404, "Message not found")
    fun file(id: Int) = files[id] ?: throw ApiError(404, "File not found")

    fun issueToken(user: UserRec): TokenRec {
        val token = TokenRec(newSecret(), user, UUID.randomUUID().toString(), Date())
        tokens[token.token] = token
        val now = Date()
        if (user.firstLogin == null) user.firstLogin = now
        user.lastLogin = now
        return token
    }

    fun addFile(name: String, mediaType: String, usageType: String, bytes: ByteArray, width: Int = 0, height: Int = 0): FileRec {
        val id = id()
        val safeName = name.replace(Regex("[^A-Za-z0-9._-]"), "_").ifEmpty { "file" }
        return FileRec(id, name, mediaType, usageType, bytes, width, height, "${baseUrl()}/files/$id/$safeName")
            .also { if (usageType != "attachment_video") files[id] = it }
    }

    // region Posts and comments

    fun streamPosts(stream: StreamRec) = posts.values.filter { it.streamId == stream.id && !it.deleted }
    fun postComments(post: PostRec) = comments.values.filter { it.postId == post.id && !it.deleted }.sortedBy { it.created }

    fun canWrite(user: UserRec, stream: StreamRec) = !stream.adminsOnlyWrite || user.isAdmin

    fun addPost(stream: StreamRec, author: UserRec, title: String, text: String, labels: List<String>, media: List<FileRec>,
                options: List<String>, uuid: String?, at: Date = stamp("post-${stream.id}"), status: String = "published"): PostRec {
        val post = PostRec(id(), stream.id, author.id, title, text, labels, media, emptyList(), options.map { OptionRec(id(), it) },
            at, status, uuid)
        posts[post.id] = post
        return post
    }

    fun addComment(post: PostRec, author: UserRec, text: String, uuid: String?, at: Date? = null): CommentRec {
        val comment = CommentRec(id(), post.id, author.id, text, at ?: stamp("comment-${post.id}"), uuid)
        comments[comment.id] = comment
        post.subscribers += author.id
        post.modified = comment.created
        // The post's author and those who follow the post hear of it
        post.subscribers.filter { it != author.id }.forEach { uid ->
            val own = uid == post.userId
            notify(user(uid), author, if (own) "commented_on_your_post" else "also_commented_on_post", "comment", comment.id, post.id,
                "${author.displayName} ${if (own) "commented on your post" else "also commented on"} \"${post.title.ifEmpty { post.text.take(40) }}\"", at)
        }
        return comment
    }

    fun likePost(post: PostRec, by: UserRec, like: Boolean, at: Date? = null) {
        post.modified = at ?: Date()
        if (like && post.likes.add(by.id) && post.userId != by.id) {
            notify(user(post.userId), by, "liked_your_post", "post", post.id, post.id,
                "${by.displayName} liked your post \"${post.title.ifEmpty { post.text.take(40) }}\"", at)
        } else if (!like) post.likes.remove(by.id)
    }

    fun likeComment(comment: CommentRec, by: UserRec, like: Boolean, at: Date? = null) {
        comment.modified = at ?: Date()
        if (like && comment.likes.add(by.id) && comment.userId != by.id) {
            notify(user(comment.userId), by, "liked_your_comment", "comment", comment.id, comment.postId,
                "${by.displayName} liked your comment \"${comment.text.take(40)}\"", at)
        } else if (!like) comment.likes.remove(by.id)
    }

    val createdNotifications = mutableListOf<NotificationRec>()

    fun notify(to: UserRec, actor: UserRec?, type: String, dataType: String, dataId: Int, postId: Int, text: String,
               at: Date? = null, uri: String? = null): NotificationRec {
        val n = NotificationRec(id(), to.id, actor?.id, type, dataType, dataId, postId, text, at ?: stamp("notification-${to.id}"), uri)
        notifications[n.id] = n
        createdNotifications += n
        return n
    }

    // endregion

    // region Chats

    fun conversationMessages(c: ConversationRec) = messages.values.filter { it.conversationId == c.id }.sortedBy { it.id }

    fun isUnread(c: ConversationRec, user: UserRec) =
        user.id in c.markedUnread || conversationMessages(c).any { it.type != "event" && it.userId != user.id && user.id !in it.readBy }

    fun oneOnOne(a: UserRec, b: UserRec): ConversationRec =
        conversations.values.firstOrNull { it.type == "one_on_one" && it.members.keys == setOf(a.id, b.id) }
            ?: ConversationRec(id(), "one_on_one", null, stamp("modified")).also {
                it.members[a.id] = "member"
                it.members[b.id] = "member"
                conversations[it.id] = it
            }

    fun addMessage(c: ConversationRec, sender: UserRec?, text: String?, type: String = "regular", photos: List<FileRec> = emptyList(),
                   files: List<FileRec> = emptyList(), uuid: String? = null, addons: com.google.gson.JsonArray = com.google.gson.JsonArray(),
                   at: Date? = null): MessageRec {
        val m = MessageRec(id(), c.id, sender?.id, type, text, photos, files, at ?: stamp("message-${c.id}"), uuid, addons)
        messages[m.id] = m
        sender?.let { m.readBy[it.id] = m.created; c.markedUnread -= it.id }
        c.modified = at ?: stamp("modified")
        // A new message brings the chat back to everyone's inbox
        c.archived.clear()
        return m
    }

    fun markRead(c: ConversationRec, user: UserRec, range: IntRange = Int.MIN_VALUE..Int.MAX_VALUE): List<MessageRec> {
        c.markedUnread -= user.id
        val now = Date()
        return conversationMessages(c).filter { it.id in range && user.id !in it.readBy }.onEach { it.readBy[user.id] = now }
    }

    // endregion

    /** The small tenant every run starts with. */
    fun seed() {
        val now = System.currentTimeMillis() / 1000 * 1000
        fun ago(minutes: Long) = Date(now - minutes * 60_000)
        fun u(name: String, display: String, mobile: String, dept: String, role: String = "member", bot: Boolean = false) =
            UserRec(name, display, if (bot) null else "$name-pass", "$name@dev-tenant.example", mobile, dept, role, bot, ago(60 * 24 * 90))
                .also { users[name] = it }
        val anna = u("anna", "Anna Keller", "+41 79 100 00 01", "Communications", "admin")
        val ben = u("ben", "Ben Meier", "+41 79 100 00 02", "Operations")
        val clara = u("clara", "Clara Rossi", "+41 79 100 00 03", "Sales")
        val david = u("david", "David Chen", "+41 79 100 00 04", "Logistics")
        val bot = u("helpbot", "Help Bot", "", "Service desk", bot = true)

        val news = StreamRec(id(), "Company News", "company-news", "Official news from the management", true, ago(60 * 24 * 90), true)
        val lounge = StreamRec(id(), "Team Lounge", "team-lounge", "Everything else", false, ago(60 * 24 * 80), false)
        listOf(news, lounge).forEach { s -> streams[s.id] = s; s.subscribers += users.values.filter { !it.isBot }.map { it.id } }

        val welcome = addPost(news, anna, "Welcome to the new intranet", "From today on all company news are posted here. Say hello below!",
            listOf("announcement"), emptyList(), emptyList(), null, ago(60 * 24 * 5))
        welcome.sticky = true
        addPost(news, anna, "Quarterly results", "Revenue grew by 8 % in the last quarter. Thanks to everyone involved.",
            listOf("finance"), emptyList(), emptyList(), null, ago(60 * 24 * 3))
        val poll = addPost(news, anna, "Summer party", "Which date suits you best?", listOf("events"), emptyList(),
            listOf("Saturday, June 14", "Saturday, June 21"), null, ago(60 * 24 * 2))
        addPost(news, anna, "Holiday schedule", "The office is closed between Christmas and New Year.", listOf("announcement"),
            emptyList(), emptyList(), null, ago(60 * 24), "prepared")
        val coffee = addPost(lounge, ben, "Coffee machine fixed", "The coffee machine on the 2nd floor works again.",
            listOf("office"), emptyList(), emptyList(), null, ago(60 * 24 - 30))
        val lunch = addPost(lounge, clara, "", "Anyone up for lunch at noon? @ben", listOf("lunch"), emptyList(), emptyList(), null, ago(6 * 60))

        addComment(welcome, ben, "Looks great!", null, ago(60 * 24 * 5 - 10))
        addComment(welcome, clara, "Thanks @anna", null, ago(60 * 24 * 5 - 20))
        addComment(coffee, david, "Finally!", null, ago(60 * 24 - 20))
        addComment(lunch, ben, "Count me in", null, ago(5 * 60))
        likePost(welcome, ben, true, ago(60 * 24 * 5 - 11))
        likePost(welcome, clara, true, ago(60 * 24 * 5 - 21))
        likePost(coffee, anna, true, ago(60 * 24 - 25))
        poll.votes[ben.id] = poll.options[0].id

        val direct = oneOnOne(anna, ben)
        addMessage(direct, ben, "Hi Anna, do you have a minute?", at = ago(50))
        addMessage(direct, anna, "Sure, what's up?", at = ago(48))
        addMessage(direct, ben, "Could you review the slides for Monday?", at = ago(45))
        val group = ConversationRec(id(), "group", "Project Phoenix", ago(60 * 24 * 2))
        conversations[group.id] = group
        group.members[anna.id] = "admin"
        group.members[ben.id] = "member"
        group.members[clara.id] = "member"
        addMessage(group, null, "Anna Keller created the group", "event", at = ago(60 * 24 * 2))
        addMessage(group, anna, "Kick-off tomorrow at 10 in room 3", at = ago(60 * 24 * 2 - 5))
        addMessage(group, clara, "I'll book the room", at = ago(60 * 24 * 2 - 7)).readBy[anna.id] = ago(60 * 24 * 2 - 6)
        markRead(group, ben)
        val help = oneOnOne(anna, bot)
        val options = com.google.gson.JsonParser.parseString("""[{"addon_type":"input_options","uuid":"seed-options-1",
            "input_options":{"input_type":"single-select","prompt":"Choose a topic","options":[
            {"option_type":"button","prompt":"My shifts","actions":[{"action_type":"send_message","send_message":{"text":"My shifts","message_type":"regular"}}]},
            {"option_type":"button","prompt":"Done","actions":[{"action_type":"archive_conversation","archive_conversation":{}}]}]}}]""").asJsonArray
        addMessage(help, bot, "Hello Anna, how can I help you?", addons = options, at = ago(60 * 24))

        notify(anna, null, "uri", "", 0, 0, "Welcome! Complete your profile", ago(60 * 24 * 6), "/profiles/anna/~edit")
        extensions += ExtensionRec("resources", null, "Resources", "section", null, false)
        extensions += ExtensionRec("handbook", "resources", "Employee handbook", "url", "https://handbook.example.com/", true)
        createdNotifications.clear()
    }
}
