/*
 * Declares the Realm schema of the core model: a fixed set of 56 persisted model classes, and for
 * each one the object schema its generated proxy class reports. A static initializer fills the
 * class set once, when the mediator class is loaded, and then wraps it read-only.
 * getExpectedObjectSchemaInfoMap builds a fresh map on every call by asking each proxy class for
 * its expected schema. Both members list the same 56 classes in the same order, so a model class
 * added to or removed from one must be changed in the other as well.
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
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.RealmProxyMediator;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Marked with Realm's module annotation, which groups a set of model classes into one schema unit.
 * It extends RealmProxyMediator, the Realm base type through which per-class schema work is routed
 * to each model's generated proxy. The class is package-private, so only code in io.realm can name
 * it directly.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Holds every model class in this module. It is assigned exactly once, in the static block
     * below, and is final and wrapped read-only, so its contents cannot change after class
     * loading. Being a set, it keeps each class once, so listing a class twice would be silently
     * absorbed rather than failing.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // Filled in a local variable first so that the field is only ever assigned its finished,
        // unmodifiable form. The initial capacity of 56 equals the number of classes added below.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(56);
        // The order of these calls carries no meaning, because a HashSet does not keep insertion
        // order. Iterating the set may yield the classes in any order.
        modelClasses.add(ConversationMemberUser.class);
        modelClasses.add(ClientConfig.class);
        modelClasses.add(MediumVersion.class);
        modelClasses.add(Sync.class);
        modelClasses.add(Message.class);
        modelClasses.add(LanguageInformation.class);
        modelClasses.add(ChannelCredentials.class);
        modelClasses.add(Profile.class);
        modelClasses.add(ConversationFeatures.class);
        modelClasses.add(PollOption.class);
        modelClasses.add(CommentTranslation.class);
        modelClasses.add(Post.class);
        modelClasses.add(Update.class);
        modelClasses.add(NavigationExtension.class);
        modelClasses.add(SendMessageAction.class);
        modelClasses.add(ActionWrapper.class);
        modelClasses.add(ArchiveConversationAction.class);
        modelClasses.add(HighlightLastMessageAddon.class);
        modelClasses.add(InputOptionsOption.class);
        modelClasses.add(AddonWrapper.class);
        modelClasses.add(DisableInputAddon.class);
        modelClasses.add(TextOverrideAddon.class);
        modelClasses.add(InputOptionsAddon.class);
        modelClasses.add(ProgressAddon.class);
        modelClasses.add(AwaitIncomingMessageAddon.class);
        // Classes from the addons, actions, chatmarkers and local subpackages join the same set as
        // the top-level model classes. Membership is by Class object, so two classes with the same
        // simple name in different packages would be two distinct entries.
        modelClasses.add(ChatMarker.class);
        modelClasses.add(PostDraft.class);
        modelClasses.add(Conversation.class);
        modelClasses.add(StreamSelf.class);
        modelClasses.add(FileDownload.class);
        modelClasses.add(RealmString.class);
        modelClasses.add(MediumWrapper.class);
        modelClasses.add(FileUpload.class);
        modelClasses.add(PendingMessage.class);
        modelClasses.add(Draft.class);
        modelClasses.add(Medium.class);
        modelClasses.add(Comment.class);
        modelClasses.add(MessageInfo.class);
        modelClasses.add(Link.class);
        modelClasses.add(MentionDetail.class);
        modelClasses.add(FileAttachment.class);
        modelClasses.add(MediumProgress.class);
        modelClasses.add(User.class);
        modelClasses.add(Announcement.class);
        modelClasses.add(MessageReceipt.class);
        modelClasses.add(VideoPlaybackPosition.class);
        modelClasses.add(PushNotification.class);
        modelClasses.add(PostTranslation.class);
        modelClasses.add(TypingNotificationsFeature.class);
        modelClasses.add(MessageReceiptsFeature.class);
        modelClasses.add(DropdownOption.class);
        modelClasses.add(Stream.class);
        modelClasses.add(ProfileField.class);
        modelClasses.add(ConversationMember.class);
        modelClasses.add(Status.class);
        modelClasses.add(Notification.class);
        // After wrapping, add or remove calls on the field throw UnsupportedOperationException,
        // while reads pass through to the underlying set. No other reference to that set survives
        // the end of this block.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * Builds the schema Realm expects for each model class, keyed by the model class itself. Each
     * value comes from a static getExpectedObjectSchemaInfo method on that class's generated
     * proxy, so the field layout of a model is described in its proxy, not here.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is created on every call, so each caller gets its own mutable map, and changes
        // made by one caller do not reach later calls. The capacity of 56 again equals the number
        // of entries put below.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(56);
        // The proxy class name follows from the model's full class name: each dot is replaced by
        // an underscore and RealmProxy is appended. For example,
        // ch.beekeeper.sdk.core.model.ConversationMemberUser maps to
        // ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.
        infoMap.put(ConversationMemberUser.class, ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ClientConfig.class, ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MediumVersion.class, ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Sync.class, ch_beekeeper_sdk_core_model_SyncRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Message.class, ch_beekeeper_sdk_core_model_MessageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(LanguageInformation.class, ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ChannelCredentials.class, ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Profile.class, ch_beekeeper_sdk_core_model_ProfileRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConversationFeatures.class, ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PollOption.class, ch_beekeeper_sdk_core_model_PollOptionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(CommentTranslation.class, ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Post.class, ch_beekeeper_sdk_core_model_PostRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Update.class, ch_beekeeper_sdk_core_model_UpdateRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(NavigationExtension.class, ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.getExpectedObjectSchemaInfo());
        // For classes in subpackages the whole package path stays in the proxy name.
        // ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction becomes
        // ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy, so classes with
        // equal simple names in different packages still get distinct proxies.
        infoMap.put(SendMessageAction.class, ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ActionWrapper.class, ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ArchiveConversationAction.class, ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(HighlightLastMessageAddon.class, ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(InputOptionsOption.class, ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AddonWrapper.class, ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(DisableInputAddon.class, ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TextOverrideAddon.class, ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(InputOptionsAddon.class, ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ProgressAddon.class, ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(AwaitIncomingMessageAddon.class, ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.getExpectedObjectSchemaInfo());
        // The chatmarkers subpackage follows the same rule: ChatMarker becomes
        // ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy. Renaming or moving a model
        // class therefore changes the proxy name this line must refer to.
        infoMap.put(ChatMarker.class, ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PostDraft.class, ch_beekeeper_sdk_core_model_PostDraftRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Conversation.class, ch_beekeeper_sdk_core_model_ConversationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(StreamSelf.class, ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.getExpectedObjectSchemaInfo());
        // Classes from the local subpackage are registered here in exactly the same way as the
        // rest; the map draws no distinction between subpackages.
        infoMap.put(FileDownload.class, ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(RealmString.class, ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MediumWrapper.class, ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(FileUpload.class, ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PendingMessage.class, ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Draft.class, ch_beekeeper_sdk_core_model_local_DraftRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Medium.class, ch_beekeeper_sdk_core_model_MediumRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Comment.class, ch_beekeeper_sdk_core_model_CommentRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MessageInfo.class, ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Link.class, ch_beekeeper_sdk_core_model_LinkRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MentionDetail.class, ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(FileAttachment.class, ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MediumProgress.class, ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(User.class, ch_beekeeper_sdk_core_model_UserRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Announcement.class, ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MessageReceipt.class, ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(VideoPlaybackPosition.class, ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PushNotification.class, ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(PostTranslation.class, ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(TypingNotificationsFeature.class, ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(MessageReceiptsFeature.class, ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(DropdownOption.class, ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Stream.class, ch_beekeeper_sdk_core_model_StreamRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ProfileField.class, ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(ConversationMember.class, ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(Status.class, ch_beekeeper_sdk_core_model_StatusRealmProxy.getExpectedObjectSchemaInfo());
        // Keys are Class objects, so putting the same class twice would replace the earlier schema
        // without any error. In this method each class is put exactly once, giving 56 entries.
        infoMap.put(Notification.class, ch_beekeeper_sdk_core_model_NotificationRealmProxy.getExpectedObjectSchemaInfo());
        // The returned map's key set is the same 56 classes that MODEL_CLASSES holds. The two are
        // built separately, so they stay equal only when both lists are edited together.
        return infoMap;
    }

}
