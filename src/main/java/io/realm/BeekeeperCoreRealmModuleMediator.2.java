/*
 * Answers two schema questions for a fixed set of Realm model classes: which column information a
 * model's table has, and which simple name identifies it. Both overriding methods first run the
 * inherited checkClass. They then compare the given class against each model with exact Class
 * equality and return on the first match. The class declares no fields, so neither method depends
 * on the other and they can be called in any order. createColumnInfo hands the schema info to the
 * model's generated proxy, while getSimpleClassNameImpl returns a string literal, and a class that
 * matches no branch ends in the exception built by getMissingProxyClassException.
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
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmProxyMediator;

// Maps each model class to its column information and to its simple class name,
// choosing the matching proxy for a given model class and rejecting unknown ones.
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Returns one model's ColumnInfo by delegating to that model's generated proxy class. The
     * proxy name is the model's package with dots turned into underscores, then the class name and
     * RealmProxy: ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction maps to
     * ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy. The schemaInfo
     * argument is passed on unchanged, so whatever a proxy reads from it comes straight from the
     * caller.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo schemaInfo) {
        // Runs the inherited class check before any comparison; none of the branches below repeats
        // it, so whatever it enforces covers every one of them.
        checkClass(clazz);

        // Each test uses Class.equals, which matches only the identical Class object. A subclass
        // of ConversationMemberUser, or any class merely related to it, does not satisfy this
        // branch and keeps falling through to the later tests.
        if (clazz.equals(ConversationMemberUser.class)) {
            return ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ClientConfig.class)) {
            return ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(MediumVersion.class)) {
            return ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Sync.class)) {
            return ch_beekeeper_sdk_core_model_SyncRealmProxy.createColumnInfo(schemaInfo);
        }
        // Message matches only its own Class, so MessageInfo, MessageReceipt and
        // MessageReceiptsFeature further down are never caught here despite the shared prefix.
        // Because every test is exact and every listed class is distinct, reordering the branches
        // would not change which proxy is chosen.
        if (clazz.equals(Message.class)) {
            return ch_beekeeper_sdk_core_model_MessageRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(LanguageInformation.class)) {
            return ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ChannelCredentials.class)) {
            return ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Profile.class)) {
            return ch_beekeeper_sdk_core_model_ProfileRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ConversationFeatures.class)) {
            return ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(PollOption.class)) {
            return ch_beekeeper_sdk_core_model_PollOptionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(CommentTranslation.class)) {
            return ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Post.class)) {
            return ch_beekeeper_sdk_core_model_PostRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Update.class)) {
            return ch_beekeeper_sdk_core_model_UpdateRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(NavigationExtension.class)) {
            return ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.createColumnInfo(schemaInfo);
        }
        // Models from the addons, actions, chatmarkers and local subpackages are mixed in with the
        // top-level ones. Their proxies carry the full subpackage path in their names, which is
        // why this call goes to an addons_actions proxy rather than to one named after the
        // top-level model package.
        if (clazz.equals(SendMessageAction.class)) {
            return ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ActionWrapper.class)) {
            return ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ArchiveConversationAction.class)) {
            return ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(HighlightLastMessageAddon.class)) {
            return ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(InputOptionsOption.class)) {
            return ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(AddonWrapper.class)) {
            return ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(DisableInputAddon.class)) {
            return ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(TextOverrideAddon.class)) {
            return ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(InputOptionsAddon.class)) {
            return ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ProgressAddon.class)) {
            return ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ChatMarker.class)) {
            return ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(PostDraft.class)) {
            return ch_beekeeper_sdk_core_model_PostDraftRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Conversation.class)) {
            return ch_beekeeper_sdk_core_model_ConversationRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(StreamSelf.class)) {
            return ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(FileDownload.class)) {
            return ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(RealmString.class)) {
            return ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(MediumWrapper.class)) {
            return ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(FileUpload.class)) {
            return ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(PendingMessage.class)) {
            return ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Draft.class)) {
            return ch_beekeeper_sdk_core_model_local_DraftRealmProxy.createColumnInfo(schemaInfo);
        }
        // Medium is tested after MediumVersion and MediumWrapper and before MediumProgress; with
        // exact equality, each of the four reaches only its own proxy, whatever the order.
        if (clazz.equals(Medium.class)) {
            return ch_beekeeper_sdk_core_model_MediumRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Comment.class)) {
            return ch_beekeeper_sdk_core_model_CommentRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(MessageInfo.class)) {
            return ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Link.class)) {
            return ch_beekeeper_sdk_core_model_LinkRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(MentionDetail.class)) {
            return ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(FileAttachment.class)) {
            return ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(MediumProgress.class)) {
            return ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(User.class)) {
            return ch_beekeeper_sdk_core_model_UserRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Announcement.class)) {
            return ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(MessageReceipt.class)) {
            return ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(VideoPlaybackPosition.class)) {
            return ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(PushNotification.class)) {
            return ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(PostTranslation.class)) {
            return ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(TypingNotificationsFeature.class)) {
            return ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(MessageReceiptsFeature.class)) {
            return ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(DropdownOption.class)) {
            return ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.createColumnInfo(schemaInfo);
        }
        // Stream and StreamSelf are separate entries. A call with StreamSelf.class already
        // returned above, and it could not match this test anyway.
        if (clazz.equals(Stream.class)) {
            return ch_beekeeper_sdk_core_model_StreamRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ProfileField.class)) {
            return ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(ConversationMember.class)) {
            return ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.createColumnInfo(schemaInfo);
        }
        if (clazz.equals(Status.class)) {
            return ch_beekeeper_sdk_core_model_StatusRealmProxy.createColumnInfo(schemaInfo);
        }
        // PushNotification.class matched its own branch earlier, so only Notification.class itself
        // can return from this last test.
        if (clazz.equals(Notification.class)) {
            return ch_beekeeper_sdk_core_model_NotificationRealmProxy.createColumnInfo(schemaInfo);
        }
        // Reached when no model matched, for instance for a class outside this module or for a
        // subclass of a listed model. The base class builds the exception, which is thrown instead
        // of returning a value. The method declares no checked exceptions, so what is thrown here
        // is unchecked.
        throw getMissingProxyClassException(clazz);
    }

    /**
     * Returns the unqualified class name as a literal for each model, with no package part even
     * for classes in subpackages: FileDownload gives "FileDownload", not a dotted path. Every
     * model that createColumnInfo accepts has a branch here, in the same order. A model added to
     * only one of the two methods would be accepted by that method and reach the exception in the
     * other.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Same inherited check as in createColumnInfo, run before any comparison so that it covers
        // every branch.
        checkClass(clazz);

        // Because the literals carry no package, each must be unique across all subpackages. No
        // two models listed here share a simple name, so each string points back to exactly one
        // class.
        if (clazz.equals(ConversationMemberUser.class)) {
            return "ConversationMemberUser";
        }
        if (clazz.equals(ClientConfig.class)) {
            return "ClientConfig";
        }
        if (clazz.equals(MediumVersion.class)) {
            return "MediumVersion";
        }
        if (clazz.equals(Sync.class)) {
            return "Sync";
        }
        // As in createColumnInfo, the exact match keeps Message from answering for MessageInfo or
        // the other Message-prefixed models listed below.
        if (clazz.equals(Message.class)) {
            return "Message";
        }
        if (clazz.equals(LanguageInformation.class)) {
            return "LanguageInformation";
        }
        if (clazz.equals(ChannelCredentials.class)) {
            return "ChannelCredentials";
        }
        if (clazz.equals(Profile.class)) {
            return "Profile";
        }
        if (clazz.equals(ConversationFeatures.class)) {
            return "ConversationFeatures";
        }
        if (clazz.equals(PollOption.class)) {
            return "PollOption";
        }
        if (clazz.equals(CommentTranslation.class)) {
            return "CommentTranslation";
        }
        if (clazz.equals(Post.class)) {
            return "Post";
        }
        if (clazz.equals(Update.class)) {
            return "Update";
        }
        if (clazz.equals(NavigationExtension.class)) {
            return "NavigationExtension";
        }
        if (clazz.equals(SendMessageAction.class)) {
            return "SendMessageAction";
        }
        if (clazz.equals(ActionWrapper.class)) {
            return "ActionWrapper";
        }
        if (clazz.equals(ArchiveConversationAction.class)) {
            return "ArchiveConversationAction";
        }
        if (clazz.equals(HighlightLastMessageAddon.class)) {
            return "HighlightLastMessageAddon";
        }
        if (clazz.equals(InputOptionsOption.class)) {
            return "InputOptionsOption";
        }
        if (clazz.equals(AddonWrapper.class)) {
            return "AddonWrapper";
        }
        if (clazz.equals(DisableInputAddon.class)) {
            return "DisableInputAddon";
        }
        if (clazz.equals(TextOverrideAddon.class)) {
            return "TextOverrideAddon";
        }
        if (clazz.equals(InputOptionsAddon.class)) {
            return "InputOptionsAddon";
        }
        if (clazz.equals(ProgressAddon.class)) {
            return "ProgressAddon";
        }
        if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return "AwaitIncomingMessageAddon";
        }
        if (clazz.equals(ChatMarker.class)) {
            return "ChatMarker";
        }
        if (clazz.equals(PostDraft.class)) {
            return "PostDraft";
        }
        if (clazz.equals(Conversation.class)) {
            return "Conversation";
        }
        if (clazz.equals(StreamSelf.class)) {
            return "StreamSelf";
        }
        if (clazz.equals(FileDownload.class)) {
            return "FileDownload";
        }
        if (clazz.equals(RealmString.class)) {
            return "RealmString";
        }
        if (clazz.equals(MediumWrapper.class)) {
            return "MediumWrapper";
        }
        if (clazz.equals(FileUpload.class)) {
            return "FileUpload";
        }
        if (clazz.equals(PendingMessage.class)) {
            return "PendingMessage";
        }
        // Draft in the local package and PostDraft in the model package are distinct classes with
        // distinct literals. A call with PostDraft.class returned earlier and never reaches this
        // test.
        if (clazz.equals(Draft.class)) {
            return "Draft";
        }
        if (clazz.equals(Medium.class)) {
            return "Medium";
        }
        if (clazz.equals(Comment.class)) {
            return "Comment";
        }
        if (clazz.equals(MessageInfo.class)) {
            return "MessageInfo";
        }
        if (clazz.equals(Link.class)) {
            return "Link";
        }
        if (clazz.equals(MentionDetail.class)) {
            return "MentionDetail";
        }
        if (clazz.equals(FileAttachment.class)) {
            return "FileAttachment";
        }
        if (clazz.equals(MediumProgress.class)) {
            return "MediumProgress";
        }
        if (clazz.equals(User.class)) {
            return "User";
        }
        if (clazz.equals(Announcement.class)) {
            return "Announcement";
        }
        if (clazz.equals(MessageReceipt.class)) {
            return "MessageReceipt";
        }
        if (clazz.equals(VideoPlaybackPosition.class)) {
            return "VideoPlaybackPosition";
        }
        if (clazz.equals(PushNotification.class)) {
            return "PushNotification";
        }
        if (clazz.equals(PostTranslation.class)) {
            return "PostTranslation";
        }
        if (clazz.equals(TypingNotificationsFeature.class)) {
            return "TypingNotificationsFeature";
        }
        if (clazz.equals(MessageReceiptsFeature.class)) {
            return "MessageReceiptsFeature";
        }
        if (clazz.equals(DropdownOption.class)) {
            return "DropdownOption";
        }
        if (clazz.equals(Stream.class)) {
            return "Stream";
        }
        if (clazz.equals(ProfileField.class)) {
            return "ProfileField";
        }
        if (clazz.equals(ConversationMember.class)) {
            return "ConversationMember";
        }
        if (clazz.equals(Status.class)) {
            return "Status";
        }
        if (clazz.equals(Notification.class)) {
            return "Notification";
        }
        // Same fall-through as in createColumnInfo: any class left after all comparisons gets the
        // base class's missing-proxy exception instead of a name, so there is no default name.
        throw getMissingProxyClassException(clazz);
    }

}
