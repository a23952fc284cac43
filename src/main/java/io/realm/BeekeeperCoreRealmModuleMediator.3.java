/*
 * Builds Realm proxy objects for the SDK's model types and reports which model classes belong to
 * this module. Realm calls newInstance with a class, a realm, a row and column info: the method
 * puts those values into the thread's object context, picks the proxy class that matches the
 * requested class exactly, constructs it, and then clears the context again. getModelClasses
 * returns the shared static MODEL_CLASSES set. Any construction must run between the context being
 * set and being cleared, which is why the whole dispatch sits inside one try/finally.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.Announcement;
import ch.beekeeper.sdk.core.model.ChannelCredentials;
import ch.beekeeper.sdk.core.model.ClientConfig;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.CommentTranslation;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.ConversationFeatures;
import ch.beekeeper.sdk.core.model.ConversationMember;
import ch.beekeeper.sdk.core.model.ConversationMemberUser;
import ch.beekeeper.sdk.core.model.DropdownOption;
import ch.beekeeper.sdk.core.model.FileAttachment;
import ch.beekeeper.sdk.core.model.LanguageInformation;
import ch.beekeeper.sdk.core.model.Link;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MediumProgress;
import ch.beekeeper.sdk.core.model.MediumVersion;
import ch.beekeeper.sdk.core.model.MentionDetail;
import ch.beekeeper.sdk.core.model.Message;
import ch.beekeeper.sdk.core.model.MessageInfo;
import ch.beekeeper.sdk.core.model.MessageReceipt;
import ch.beekeeper.sdk.core.model.MessageReceiptsFeature;
import ch.beekeeper.sdk.core.model.NavigationExtension;
import ch.beekeeper.sdk.core.model.Notification;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.Post;
import ch.beekeeper.sdk.core.model.PostDraft;
import ch.beekeeper.sdk.core.model.PostTranslation;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.model.ProfileField;
import ch.beekeeper.sdk.core.model.PushNotification;
import ch.beekeeper.sdk.core.model.Status;
import ch.beekeeper.sdk.core.model.Stream;
import ch.beekeeper.sdk.core.model.StreamSelf;
import ch.beekeeper.sdk.core.model.Sync;
import ch.beekeeper.sdk.core.model.TypingNotificationsFeature;
import ch.beekeeper.sdk.core.model.Update;
import ch.beekeeper.sdk.core.model.User;
import ch.beekeeper.sdk.core.model.VideoPlaybackPosition;
import ch.beekeeper.sdk.core.model.addons.AddonWrapper;
import ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon;
import ch.beekeeper.sdk.core.model.addons.DisableInputAddon;
import ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon;
import ch.beekeeper.sdk.core.model.addons.InputOptionsAddon;
import ch.beekeeper.sdk.core.model.addons.InputOptionsOption;
import ch.beekeeper.sdk.core.model.addons.ProgressAddon;
import ch.beekeeper.sdk.core.model.addons.TextOverrideAddon;
import ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper;
import ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction;
import ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction;
import ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker;
import ch.beekeeper.sdk.core.model.local.Draft;
import ch.beekeeper.sdk.core.model.local.FileDownload;
import ch.beekeeper.sdk.core.model.local.FileUpload;
import ch.beekeeper.sdk.core.model.local.MediumWrapper;
import ch.beekeeper.sdk.core.model.local.PendingMessage;
import ch.beekeeper.sdk.core.model.local.RealmString;

import io.realm.annotations.RealmModule;
import io.realm.internal.ColumnInfo;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;
import java.util.List;
import java.util.Set;

/**
 * The annotation marks this class as a Realm module. Through the RealmProxyMediator base class it
 * is the single point where each model type in the chat, post, addon, action, chat-marker and
 * local packages is mapped to its generated proxy.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * The unchecked (E) casts below are what the "cast" suppression covers. clazz.cast still
     * checks each proxy against the requested class at runtime and throws ClassCastException on a
     * mismatch.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // BaseRealm.objectContext is a per-thread holder. Fetching it once lets the same instance
        // be filled here and cleared in the finally block, even if dispatch throws.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // The context must be filled before any proxy constructor runs, so that the new object
            // is built against this realm, row, column info, default-value flag and excluded
            // fields. Setting it after construction would leave the proxy unbound.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            // The class is checked before the dispatch, so a bad argument fails here rather than
            // falling through every comparison.
            checkClass(clazz);

            // Each test uses equals on the exact Class object, so a subclass of a model never
            // matches its parent's branch and ends in the final else. The first match wins. For
            // example, newInstance(Message.class, ...) fails the ConversationMemberUser,
            // ClientConfig, MediumVersion and Sync tests and returns a new Message proxy on the
            // fifth comparison.
            if (clazz.equals(ConversationMemberUser.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy());
            } else if (clazz.equals(ClientConfig.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ClientConfigRealmProxy());
            } else if (clazz.equals(MediumVersion.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MediumVersionRealmProxy());
            } else if (clazz.equals(Sync.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_SyncRealmProxy());
            } else if (clazz.equals(Message.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MessageRealmProxy());
            } else if (clazz.equals(LanguageInformation.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy());
            } else if (clazz.equals(ChannelCredentials.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy());
            } else if (clazz.equals(Profile.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ProfileRealmProxy());
            } else if (clazz.equals(ConversationFeatures.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy());
            } else if (clazz.equals(PollOption.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_PollOptionRealmProxy());
            } else if (clazz.equals(CommentTranslation.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy());
            } else if (clazz.equals(Post.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_PostRealmProxy());
            } else if (clazz.equals(Update.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_UpdateRealmProxy());
            } else if (clazz.equals(NavigationExtension.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy());
            } else if (clazz.equals(SendMessageAction.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy());
            } else if (clazz.equals(ActionWrapper.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy());
            } else if (clazz.equals(ArchiveConversationAction.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy());
            } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy());
            } else if (clazz.equals(InputOptionsOption.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy());
            } else if (clazz.equals(AddonWrapper.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy());
            } else if (clazz.equals(DisableInputAddon.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy());
            } else if (clazz.equals(TextOverrideAddon.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy());
            } else if (clazz.equals(InputOptionsAddon.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy());
            } else if (clazz.equals(ProgressAddon.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy());
            } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy());
            } else if (clazz.equals(ChatMarker.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy());
            } else if (clazz.equals(PostDraft.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_PostDraftRealmProxy());
            } else if (clazz.equals(Conversation.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ConversationRealmProxy());
            } else if (clazz.equals(StreamSelf.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_StreamSelfRealmProxy());
            } else if (clazz.equals(FileDownload.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy());
            } else if (clazz.equals(RealmString.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy());
            } else if (clazz.equals(MediumWrapper.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy());
            } else if (clazz.equals(FileUpload.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy());
            } else if (clazz.equals(PendingMessage.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy());
            } else if (clazz.equals(Draft.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_local_DraftRealmProxy());
            } else if (clazz.equals(Medium.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MediumRealmProxy());
            } else if (clazz.equals(Comment.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_CommentRealmProxy());
            } else if (clazz.equals(MessageInfo.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MessageInfoRealmProxy());
            } else if (clazz.equals(Link.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_LinkRealmProxy());
            } else if (clazz.equals(MentionDetail.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MentionDetailRealmProxy());
            } else if (clazz.equals(FileAttachment.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy());
            } else if (clazz.equals(MediumProgress.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MediumProgressRealmProxy());
            } else if (clazz.equals(User.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_UserRealmProxy());
            } else if (clazz.equals(Announcement.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_AnnouncementRealmProxy());
            } else if (clazz.equals(MessageReceipt.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy());
            } else if (clazz.equals(VideoPlaybackPosition.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy());
            } else if (clazz.equals(PushNotification.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_PushNotificationRealmProxy());
            } else if (clazz.equals(PostTranslation.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_PostTranslationRealmProxy());
            } else if (clazz.equals(TypingNotificationsFeature.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy());
            } else if (clazz.equals(MessageReceiptsFeature.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy());
            } else if (clazz.equals(DropdownOption.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy());
            } else if (clazz.equals(Stream.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_StreamRealmProxy());
            } else if (clazz.equals(ProfileField.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy());
            } else if (clazz.equals(ConversationMember.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy());
            } else if (clazz.equals(Status.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_StatusRealmProxy());
            } else if (clazz.equals(Notification.class)) {
                return (E) clazz.cast(new ch_beekeeper_sdk_core_model_NotificationRealmProxy());
            } else {
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally runs after a normal return and after a thrown exception. This
            // way a later object built on the same thread cannot pick up this call's row or column
            // info.
            objectContext.clear();
        }
    }

    /**
     * Realm uses this set to learn which model classes the module covers. newInstance only accepts
     * classes that also have a branch above.
     */
    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // The static field itself is returned, not a copy. Every caller and every instance of this
        // mediator therefore sees the same set object.
        return MODEL_CLASSES;
    }

    /**
     * This set is shared by all instances, and getModelClasses is its only reader in the code
     * shown.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;

}
