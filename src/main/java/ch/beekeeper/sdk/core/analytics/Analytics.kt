/*
 * Turns user actions into named events for ProductAnalyticsService. Each public track method
 * builds an EventProperties, either by hand or from a model through EventPropertiesFactory, then
 * adds an action and flags. It passes the result to the private track, which exports it to a map
 * and sends it under the EventType's string. Profile values go through the service's people calls,
 * and values sent with every event go through registerSuperProperties. init must run first: until
 * then every call returns without effect and nothing is queued.
 */
package ch.beekeeper.sdk.core.analytics

import analytics.service.ProductAnalyticsService
import android.app.Activity
import android.content.Context
import ch.beekeeper.sdk.core.model.Comment
import ch.beekeeper.sdk.core.model.Conversation
import ch.beekeeper.sdk.core.model.FileAttachment
import ch.beekeeper.sdk.core.model.Post
import ch.beekeeper.sdk.core.model.User
import ch.beekeeper.sdk.core.model.local.PendingMessage
import ch.beekeeper.sdk.core.utils.DateUtil
import org.json.JSONObject
import java.util.Date

/**
 * The app's one entry to the analytics service. Every event goes through [track], named after its
 * [EventType].
 *
 * Editors follow one pattern: opening one is a NAVIGATION event carrying the content type and
 * action, leaving it is an event of the content's own type with CANCELED, and finishing it one with
 * SUCCEEDED.
 */
class Analytics {

    /**
     * Null until [init]; calls made before then are ignored.
     */
    @Volatile
    internal var service: ProductAnalyticsService? = null
        private set

    // Set once at app start and not tied to a user, so reset applies them again.
    private val installProperties = mutableMapOf<String, Any?>()
    /**
     * Remembered only so reset can put the language back on the profile; stays null if setLanguage
     * ran before init.
     */
    private var language: String? = null

    /**
     * A second call builds a new service and registers the bundle id on it again.
     */
    fun init(context: Context, isDebug: Boolean) {
        service = ProductAnalyticsService(isDebug)
        registerInstallProperty(SuperProperty.BUNDLE_ID, context.packageName)
    }

    // region Properties

    fun setLanguage(language: String) {
        // The early return comes before the assignment, so a language set before init is neither
        // sent nor remembered.
        val service = service ?: return
        this.language = language
        service.people.set(PeopleProperties.LANGUAGE, language)
    }

    /**
     * Kept as an install property, unlike the tenant domain, so reset registers it again.
     */
    fun setInstalledFromStore(installedFromStore: Boolean) =
        registerInstallProperty(SuperProperty.INSTALLED_FROM_STORE, installedFromStore)

    /**
     * Not stored locally, so after reset the domain is missing until this is called again.
     */
    fun setTenantDomain(domain: String) {
        val service = service ?: return
        service.registerSuperProperties(mapOf(SuperProperty.SUBDOMAIN.toString() to domain))
        service.people.set(PeopleProperties.DOMAIN, domain)
    }

    /**
     * Identifies the logged-in user: the id goes with every event, the role onto their profile.
     */
    fun setUser(user: User) {
        // The user id becomes a super property and is not kept locally, so reset drops it until
        // setUser runs again.
        val service = service ?: return
        service.registerSuperProperties(mapOf(SuperProperty.USER_ID.toString() to user.id))
        service.people.set(PeopleProperties.ROLE, user.role)
    }

    /**
     * Order matters: the service is reset first, then install properties and the remembered
     * language are applied again, so they survive a logout.
     */
    fun reset() {
        val service = service ?: return
        service.reset()
        service.registerSuperProperties(installProperties)
        language?.let { service.people.set(PeopleProperties.LANGUAGE, it) }
    }

    /**
     * Null-safe like every other call; before init this does nothing.
     */
    fun flush() {
        service?.flush()
    }

    /**
     * Before init, no notification is shown.
     */
    fun showInAppNotificationIfAvailable(activity: Activity) {
        service?.showInAppNotificationIfAvailable(activity)
    }

    // endregion

    // region User session

    fun trackUserLoggedInWithSuccess(success: Boolean) {
        // Login dates are written only on success. setOnce keeps the first login date, while set
        // overwrites the last one, and both get the same formatted timestamp.
        if (success) {
            val now = DateUtil.formatDate(Date())
            service?.people?.setOnce(PeopleProperties.FIRST_LOGIN, now)
            service?.people?.set(PeopleProperties.LAST_LOGIN, now)
        }
        // Sent for both outcomes, with SUCCEEDED telling them apart.
        track(EventType.USER_SESSION, EventProperties()
            .addAction(EventAction.LOGIN)
            .add(EventProperty.SUCCEEDED, success))
    }

    /**
     * An expired session is a logout the user did not choose, hence FORCED.
     */
    fun trackUserLoggedOut(sessionExpired: Boolean) = track(EventType.USER_SESSION, EventProperties()
        .addAction(EventAction.LOGOUT)
        .add(EventProperty.FORCED, sessionExpired))

    /**
     * Carries only the action, with no content type.
     */
    fun trackLoginMigrationFromCustomApp() = track(EventType.USER_SESSION, EventProperties()
        .addAction(EventAction.MIGRATE_CUSTOM_APP))

    // endregion

    // region Profile

    /**
     * An admin starting the QR code login of another user's profile.
     */
    fun trackQrCodeAdminLogin() = track(EventType.SPECIAL, EventProperties()
        .addContentType(ContentType.PROFILE)
        .addAction(EventAction.ADMIN_QR_CODE_LOGIN))

    /**
     * Filed under PROFILE, while the QR code login above goes under SPECIAL.
     */
    fun trackCallButtonClicked() = track(EventType.PROFILE, EventProperties()
        .addContentType(ContentType.PROFILE)
        .addAction(EventAction.CALL))

    /**
     * AVATAR_CHANGED is sent as given, false included.
     */
    fun trackProfileEdited(avatarChanged: Boolean) = track(EventType.PROFILE, EventProperties()
        .addContentType(ContentType.PROFILE)
        .addAction(EventAction.EDIT)
        .add(EventProperty.AVATAR_CHANGED, avatarChanged))

    // endregion

    // region Posts

    fun trackPostCreationBeganWithStreamId(streamId: Int) = track(EventType.NAVIGATION, EventProperties()
        .addContentType(ContentType.POST)
        .addAction(EventAction.CREATE)
        .add(EventProperty.STREAM_ID, streamId))

    /**
     * No Post exists yet, so the content type and stream id are set by hand rather than by the
     * factory.
     */
    fun trackPostCreationCanceledWithStreamId(streamId: Int, hasUnsavedChanges: Boolean) =
        track(EventType.POST, EventProperties()
            .addContentType(ContentType.POST)
            .addAction(EventAction.CREATE)
            .add(EventProperty.STREAM_ID, streamId)
            .add(EventProperty.CANCELED, true)
            .add(EventProperty.UNSAVED_CHANGES, hasUnsavedChanges))

    /**
     * The factory supplies the post's content type and identifying properties; this adds only the
     * action and the flag.
     */
    fun trackPostCreationCompleted(post: Post) = track(EventType.POST, EventPropertiesFactory.get(post)
        .addAction(EventAction.CREATE)
        .add(EventProperty.SUCCEEDED, true))

    /**
     * Opening the editor is a NAVIGATION event; its cancel and completion are POST events.
     */
    fun trackPostEditingBegan(post: Post) = track(EventType.NAVIGATION, EventPropertiesFactory.get(post)
        .addAction(EventAction.EDIT))

    /**
     * CANCELED is always true here; UNSAVED_CHANGES tells a discarded draft from an untouched one.
     */
    fun trackPostEditingCanceled(post: Post, hasUnsavedChanges: Boolean) =
        track(EventType.POST, EventPropertiesFactory.get(post)
            .addAction(EventAction.EDIT)
            .add(EventProperty.CANCELED, true)
            .add(EventProperty.UNSAVED_CHANGES, hasUnsavedChanges))

    fun trackPostEditingCompleted(post: Post) = track(EventType.POST, EventPropertiesFactory.get(post)
        .addAction(EventAction.EDIT)
        .add(EventProperty.SUCCEEDED, true))

    /**
     * Carries no SUCCEEDED or CANCELED flag.
     */
    fun trackPostDeleted(post: Post) = track(EventType.POST, EventPropertiesFactory.get(post)
        .addAction(EventAction.DELETE))

    /**
     * Likes of posts and comments share the LIKE type and differ by the factory's content type.
     */
    fun trackPostLiked(post: Post) = track(EventType.LIKE, EventPropertiesFactory.get(post)
        .addAction(EventAction.LIKE))

    /**
     * Same event type and properties as the like, with only the action changed.
     */
    fun trackPostUnliked(post: Post) = track(EventType.LIKE, EventPropertiesFactory.get(post)
        .addAction(EventAction.UNLIKE))

    // endregion

    // region Comments

    fun trackCommentCreated(comment: Comment) = track(EventType.COMMENT, EventPropertiesFactory.get(comment)
        .addAction(EventAction.CREATE)
        .add(EventProperty.SUCCEEDED, true))

    /**
     * Opening a comment editor is a NAVIGATION event, as for posts.
     */
    fun trackCommentEditingBegan(comment: Comment) =
        track(EventType.NAVIGATION, EventPropertiesFactory.get(comment)
            .addAction(EventAction.EDIT))

    /**
     * Takes only the id, so the comment properties are built by hand with COMMENT_ID instead of
     * coming from the factory.
     */
    fun trackCommentEditingCanceled(commentId: Int, hasUnsavedChanges: Boolean) =
        track(EventType.COMMENT, EventProperties()
            .addContentType(ContentType.COMMENT)
            .addAction(EventAction.EDIT)
            .add(EventProperty.COMMENT_ID, commentId)
            .add(EventProperty.CANCELED, true)
            .add(EventProperty.UNSAVED_CHANGES, hasUnsavedChanges))

    /**
     * A COMMENT event with SUCCEEDED, closing the editor pattern started by
     * trackCommentEditingBegan.
     */
    fun trackCommentEditingCompleted(comment: Comment) =
        track(EventType.COMMENT, EventPropertiesFactory.get(comment)
            .addAction(EventAction.EDIT)
            .add(EventProperty.SUCCEEDED, true))

    /**
     * Carries no SUCCEEDED flag.
     */
    fun trackCommentDeleted(comment: Comment) = track(EventType.COMMENT, EventPropertiesFactory.get(comment)
        .addAction(EventAction.DELETE))

    /**
     * The factory supplies the comment's content type, which tells this apart from a post like.
     */
    fun trackCommentLiked(comment: Comment) = track(EventType.LIKE, EventPropertiesFactory.get(comment)
        .addAction(EventAction.LIKE))

    /**
     * Same event as the like, with the action changed.
     */
    fun trackCommentUnliked(comment: Comment) = track(EventType.LIKE, EventPropertiesFactory.get(comment)
        .addAction(EventAction.UNLIKE))

    // endregion

    // region Chat

    /**
     * Carries the conversation's properties too; the message's content type wins.
     */
    fun trackChatMessageSent(message: PendingMessage, conversation: Conversation) = track(
        EventType.CHAT_MESSAGE,
        EventPropertiesFactory.get(conversation).export() +
            EventPropertiesFactory.get(message).addAction(EventAction.CREATE).export()
    )

    /**
     * The session start requires a conversation, while its end below accepts null.
     */
    fun trackChatSessionBeganWithConversation(conversation: Conversation) =
        track(EventType.CHAT_SESSION, EventPropertiesFactory.get(conversation)
            .addAction(EventAction.VIEW))

    /**
     * A null conversation is handed to the factory as it is.
     */
    fun trackChatSessionCompletedWithConversation(conversation: Conversation?) =
        track(EventType.CHAT_SESSION, EventPropertiesFactory.get(conversation)
            .addAction(EventAction.ENDED))

    /**
     * SCROLL_DISTANCE is passed through unchanged; its unit comes from the caller.
     */
    fun trackConversationScrolled(conversation: Conversation?, scrollDistance: Int) =
        track(EventType.CHAT_CONVERSATION, EventPropertiesFactory.get(conversation)
            .addAction(EventAction.SCROLL)
            .add(EventProperty.SCROLL_DISTANCE, scrollDistance))

    /**
     * [onLastPage] is false when the newest messages were preloaded but not yet shown.
     */
    fun trackConversationJumpToBottomButtonClicked(conversation: Conversation?, onLastPage: Boolean) =
        track(EventType.CHAT_CONVERSATION, EventPropertiesFactory.get(conversation)
            .addAction(EventAction.JUMP_TO_BOTTOM)
            .add(EventProperty.ON_LAST_PAGE, onLastPage))

    /**
     * No conversation is attached, only the content type and action.
     */
    fun trackCallChatButtonClicked() = track(EventType.CHAT_CONVERSATION, EventProperties()
        .addContentType(ContentType.CONVERSATION)
        .addAction(EventAction.CALL))

    /**
     * This variant identifies the new conversation by id; the next one identifies it by recipient
     * user.
     */
    fun trackConversationCreated(conversationId: Int) = track(EventType.CHAT_CONVERSATION, EventProperties()
        .addContentType(ContentType.CONVERSATION)
        .addAction(EventAction.CREATE)
        .add(EventProperty.CONVERSATION_ID, conversationId)
        .add(EventProperty.SUCCEEDED, true))

    /**
     * RECIPIENT_USER_ID is a String user id, unlike the Int conversation id above.
     */
    fun trackConversationCreatedWithUserId(userId: String) =
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(EventAction.CREATE)
            .add(EventProperty.RECIPIENT_USER_ID, userId)
            .add(EventProperty.SUCCEEDED, true))

    /**
     * Carries the same action as creation, with CANCELED instead of SUCCEEDED.
     */
    fun trackConversationCreationCanceled() = track(EventType.CHAT_CONVERSATION, EventProperties()
        .addContentType(ContentType.CONVERSATION)
        .addAction(EventAction.CREATE)
        .add(EventProperty.CANCELED, true))

    /**
     * A single archive; bulk archiving goes through trackConversationsArchived with a count
     * instead.
     */
    fun trackConversationArchived(conversation: Conversation) =
        track(EventType.CHAT_CONVERSATION, EventPropertiesFactory.get(conversation)
            .addAction(EventAction.ARCHIVE))

    /**
     * A single unarchive; the bulk form is trackConversationsUnarchived.
     */
    fun trackConversationUnarchived(conversation: Conversation) =
        track(EventType.CHAT_CONVERSATION, EventPropertiesFactory.get(conversation)
            .addAction(EventAction.UNARCHIVE))

    /**
     * Bulk events carry only a count, with no conversation ids.
     */
    fun trackConversationsArchived(count: Int) = trackConversations(EventAction.BULK_ARCHIVE, count)

    fun trackConversationsUnarchived(count: Int) = trackConversations(EventAction.BULK_UNARCHIVE, count)

    fun trackConversationsMarkedAsRead(count: Int) = trackConversations(EventAction.BULK_MARK_READ, count)

    /**
     * HOURS_MUTED is the Long from the caller, the same value a MutingOption carries.
     */
    fun trackConversationMuted(conversationId: Int, hours: Long) =
        track(EventType.CHAT_CONVERSATION, conversationProperties(EventAction.MUTE, conversationId)
            .add(EventProperty.HOURS_MUTED, hours))

    /**
     * Carries only the action and conversation id.
     */
    fun trackConversationUnmuted(conversationId: Int) =
        track(EventType.CHAT_CONVERSATION, conversationProperties(EventAction.UNMUTE, conversationId))

    /**
     * Built like unmute, with LEAVE as the action.
     */
    fun trackConversationLeft(conversationId: Int) =
        track(EventType.CHAT_CONVERSATION, conversationProperties(EventAction.LEAVE, conversationId))

    /**
     * The four member events differ only in action, and each carries USER_ID and CONVERSATION_ID.
     */
    fun trackChatMakeAdmin(userId: String, conversationId: Int) =
        trackChatMember(EventAction.MAKE_ADMIN, userId, conversationId)

    /**
     * Same properties as trackChatMakeAdmin.
     */
    fun trackChatRevokeAdmin(userId: String, conversationId: Int) =
        trackChatMember(EventAction.REVOKE_ADMIN, userId, conversationId)

    /**
     * Same properties as trackChatMakeAdmin.
     */
    fun trackChatMemberAdded(userId: String, conversationId: Int) =
        trackChatMember(EventAction.ADD_MEMBER, userId, conversationId)

    /**
     * Same properties as trackChatMakeAdmin.
     */
    fun trackChatMemberRemoved(userId: String, conversationId: Int) =
        trackChatMember(EventAction.REMOVE_MEMBER, userId, conversationId)

    /**
     * Filed as NAVIGATION, since it opens a screen.
     */
    fun trackMessageInfoViewed() = track(EventType.NAVIGATION, EventProperties()
        .addContentType(ContentType.MESSAGE_INFO)
        .addAction(EventAction.VIEW))

    // endregion

    // region Files and media

    fun trackFileAttachmentButtonTapped(file: FileAttachment?, needsDownload: Boolean) =
        track(EventType.FILE, EventPropertiesFactory.get(file)
            .addAction(EventAction.VIEW)
            .add(EventProperty.FILE_ID, file?.id)
            .add(EventProperty.NEEDS_DOWNLOAD, needsDownload))

    /**
     * VIDEO_LENGTH is passed as given; its unit is set by the caller.
     */
    fun trackVideoStarted(fileId: Int, videoLength: Long) = track(EventType.MEDIA, EventProperties()
        .addContentType(ContentType.VIDEO)
        .addAction(EventAction.VIEW)
        .add(EventProperty.FILE_ID, fileId)
        .add(EventProperty.VIDEO_LENGTH, videoLength))

    /**
     * VIDEO_POSITION against VIDEO_LENGTH shows how far playback got, for example 30000 of 60000
     * for half.
     */
    fun trackVideoEnded(fileId: Int, videoLength: Long, videoPosition: Long) =
        track(EventType.MEDIA, EventProperties()
            .addContentType(ContentType.VIDEO)
            .addAction(EventAction.ENDED)
            .add(EventProperty.FILE_ID, fileId)
            .add(EventProperty.VIDEO_LENGTH, videoLength)
            .add(EventProperty.VIDEO_POSITION, videoPosition))

    // endregion

    // region Stream picker

    fun trackStreamPickerOpened() = track(EventType.NAVIGATION, EventProperties()
        .addContentType(ContentType.STREAM_PICKER)
        .addAction(EventAction.VIEW))

    /**
     * Selecting and canceling share SELECT as the action; only the CANCELED flag tells them apart.
     */
    fun trackStreamPickerStreamSelected() = track(EventType.NAVIGATION, EventProperties()
        .addContentType(ContentType.STREAM_PICKER)
        .addAction(EventAction.SELECT))

    /**
     * Still a NAVIGATION event, unlike editor cancels, which use the content's own type.
     */
    fun trackStreamPickerCanceled() = track(EventType.NAVIGATION, EventProperties()
        .addContentType(ContentType.STREAM_PICKER)
        .addAction(EventAction.SELECT)
        .add(EventProperty.CANCELED, true))

    // endregion

    // region Other sources

    fun trackAPIRequest(method: String, endPoint: String, query: String?, latencyMs: Long) =
        track(EventType.PERFORMANCE_MEASUREMENT, EventProperties()
            .addAction(EventAction.CALL_API)
            .add(EventProperty.API_METHOD, method)
            .add(EventProperty.API_PATH, endPoint)
            .add(EventProperty.API_QUERY, query)
            .add(EventProperty.API_LATENCY, latencyMs))

    /**
     * A web page names the event type by its identifier, e.g. "Post"; a missing name or one that
     * matches none is tracked as UNDEFINED. Its properties are passed on under the page's own keys.
     */
    fun trackBeekeeperBridgeEvent(type: String?, properties: JSONObject?) {
        // The first entry whose identifier equals type wins, so "Post" selects the entry with that
        // identifier.
        val eventType = EventType.entries.firstOrNull { it.identifier == type } ?: EventType.UNDEFINED
        // JSONObject.NULL becomes a Kotlin null but its key is kept; a null properties object
        // gives a null map.
        val map = properties?.keys()?.asSequence()?.associateWith { key ->
            properties.opt(key).takeUnless { it == JSONObject.NULL }
        }
        // orEmpty means a bridge event without properties is still tracked, with an empty map.
        track(eventType, map.orEmpty())
    }

    // endregion

    private fun trackConversations(action: EventAction, count: Int) =
        track(EventType.CHAT_CONVERSATION, EventProperties()
            .addContentType(ContentType.CONVERSATION)
            .addAction(action)
            .add(EventProperty.CONVERSATION_COUNT, count))

    /**
     * Adds the member's USER_ID on top of the shared conversation properties.
     */
    private fun trackChatMember(action: EventAction, userId: String, conversationId: Int) =
        track(EventType.CHAT_CONVERSATION, conversationProperties(action, conversationId)
            .add(EventProperty.USER_ID, userId))

    /**
     * The shared base for single-conversation events: content type, action and id, before any
     * extra flag.
     */
    private fun conversationProperties(action: EventAction, conversationId: Int) = EventProperties()
        .addContentType(ContentType.CONVERSATION)
        .addAction(action)
        .add(EventProperty.CONVERSATION_ID, conversationId)

    /**
     * Before init this returns before storing, so the value is lost rather than applied later.
     */
    private fun registerInstallProperty(property: SuperProperty, value: Any?) {
        val service = service ?: return
        // Stored under the same string key it is registered with, so reset registers the same map
        // again.
        installProperties[property.toString()] = value
        service.registerSuperProperties(mapOf(property.toString() to value))
    }

    /**
     * Every EventProperties-based call ends here, so export is the only path to the service.
     */
    private fun track(type: EventType, properties: EventProperties) = track(type, properties.export())

    /**
     * Also used directly by chat messages and bridge events, which build their maps without
     * EventProperties.
     */
    private fun track(type: EventType, properties: Map<String, Any?>) {
        service?.track(type.toString(), properties)
    }
}
