/*
 * Writes one model object into a Realm, either inserting it or updating the row it already has, by
 * handing it to the generated proxy code for its class. The single method first works out the
 * model class behind the object, then walks a chain of exact class comparisons until one matches.
 * It then calls that proxy's static insertOrUpdate with the same realm and cache. The mediator
 * keeps no state of its own: everything a write needs arrives as arguments and is passed on
 * unchanged. An object whose class matches no branch ends the chain in an exception instead of
 * being skipped.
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

import io.realm.annotations.RealmModule;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import java.util.Map;

/*
 * Routes a model object to the proxy class responsible for writing it into Realm,
 * choosing the proxy by the model's concrete type and throwing when no
 * proxy is registered for that type.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {
    /**
     * Overrides the base mediator's insert-or-update hook. The realm and the cache map, which
     * links model instances to Long values, go as they are to whichever proxy is chosen. A caller
     * that keeps one map across several calls therefore lets each proxy see the entries made by
     * earlier writes.
     */
    @Override
    public void insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // A managed object is an instance of a generated proxy class that extends the model class,
        // so its superclass is the model type, while an unmanaged object already has the model
        // type. For example, a managed Message resolves through getSuperclass to Message and a
        // plain new Message() resolves through getClass to Message, so both reach the same branch.
        // A null obj fails here with a NullPointerException from getClass before any dispatch.
        Class clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();
        // Matching uses equals on Class, so only the exact model type hits a branch and
        // inheritance is ignored. An unmanaged instance of a subclass of one of these models
        // resolves to that subclass and falls through to the exception. Because every compared
        // class is distinct, at most one branch can match, and reordering the chain changes only
        // how many comparisons run, not which proxy is called.
        if (clazz.equals(ConversationMemberUser.class)) {
            // The cast cannot fail, because the resolved class was just found equal to
            // ConversationMemberUser and obj is either that class or a proxy subclass of it. The
            // same reasoning holds for the cast in every branch below.
            ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.insertOrUpdate(realm, (ConversationMemberUser) obj, cache);
        } else if (clazz.equals(ClientConfig.class)) {
            ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.insertOrUpdate(realm, (ClientConfig) obj, cache);
        } else if (clazz.equals(MediumVersion.class)) {
            ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.insertOrUpdate(realm, (MediumVersion) obj, cache);
        } else if (clazz.equals(Sync.class)) {
            ch_beekeeper_sdk_core_model_SyncRealmProxy.insertOrUpdate(realm, (Sync) obj, cache);
        } else if (clazz.equals(Message.class)) {
            ch_beekeeper_sdk_core_model_MessageRealmProxy.insertOrUpdate(realm, (Message) obj, cache);
        } else if (clazz.equals(LanguageInformation.class)) {
            ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.insertOrUpdate(realm, (LanguageInformation) obj, cache);
        } else if (clazz.equals(ChannelCredentials.class)) {
            ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.insertOrUpdate(realm, (ChannelCredentials) obj, cache);
        } else if (clazz.equals(Profile.class)) {
            ch_beekeeper_sdk_core_model_ProfileRealmProxy.insertOrUpdate(realm, (Profile) obj, cache);
        } else if (clazz.equals(ConversationFeatures.class)) {
            ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.insertOrUpdate(realm, (ConversationFeatures) obj, cache);
        } else if (clazz.equals(PollOption.class)) {
            ch_beekeeper_sdk_core_model_PollOptionRealmProxy.insertOrUpdate(realm, (PollOption) obj, cache);
        } else if (clazz.equals(CommentTranslation.class)) {
            ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.insertOrUpdate(realm, (CommentTranslation) obj, cache);
        } else if (clazz.equals(Post.class)) {
            // Post, PostDraft and PostTranslation each need their own branch because matching is
            // exact, so a PostDraft reaches the PostDraft branch further down and never this one.
            ch_beekeeper_sdk_core_model_PostRealmProxy.insertOrUpdate(realm, (Post) obj, cache);
        } else if (clazz.equals(Update.class)) {
            ch_beekeeper_sdk_core_model_UpdateRealmProxy.insertOrUpdate(realm, (Update) obj, cache);
        } else if (clazz.equals(NavigationExtension.class)) {
            ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.insertOrUpdate(realm, (NavigationExtension) obj, cache);
        } else if (clazz.equals(SendMessageAction.class)) {
            // Each proxy name is the model's fully qualified name with dots replaced by
            // underscores, followed by RealmProxy. For example,
            // ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction maps to
            // ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy. A new model
            // type therefore needs a branch naming its proxy in this form.
            ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.insertOrUpdate(realm, (SendMessageAction) obj, cache);
        } else if (clazz.equals(ActionWrapper.class)) {
            ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.insertOrUpdate(realm, (ActionWrapper) obj, cache);
        } else if (clazz.equals(ArchiveConversationAction.class)) {
            ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.insertOrUpdate(realm, (ArchiveConversationAction) obj, cache);
        } else if (clazz.equals(HighlightLastMessageAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, (HighlightLastMessageAddon) obj, cache);
        } else if (clazz.equals(InputOptionsOption.class)) {
            ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.insertOrUpdate(realm, (InputOptionsOption) obj, cache);
        } else if (clazz.equals(AddonWrapper.class)) {
            ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.insertOrUpdate(realm, (AddonWrapper) obj, cache);
        } else if (clazz.equals(DisableInputAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insertOrUpdate(realm, (DisableInputAddon) obj, cache);
        } else if (clazz.equals(TextOverrideAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insertOrUpdate(realm, (TextOverrideAddon) obj, cache);
        } else if (clazz.equals(InputOptionsAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insertOrUpdate(realm, (InputOptionsAddon) obj, cache);
        } else if (clazz.equals(ProgressAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insertOrUpdate(realm, (ProgressAddon) obj, cache);
        } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, (AwaitIncomingMessageAddon) obj, cache);
        } else if (clazz.equals(ChatMarker.class)) {
            ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.insertOrUpdate(realm, (ChatMarker) obj, cache);
        } else if (clazz.equals(PostDraft.class)) {
            ch_beekeeper_sdk_core_model_PostDraftRealmProxy.insertOrUpdate(realm, (PostDraft) obj, cache);
        } else if (clazz.equals(Conversation.class)) {
            ch_beekeeper_sdk_core_model_ConversationRealmProxy.insertOrUpdate(realm, (Conversation) obj, cache);
        } else if (clazz.equals(StreamSelf.class)) {
            ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.insertOrUpdate(realm, (StreamSelf) obj, cache);
        } else if (clazz.equals(FileDownload.class)) {
            ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.insertOrUpdate(realm, (FileDownload) obj, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.RealmString.class)) {
            ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.insertOrUpdate(realm, (ch.beekeeper.sdk.core.model.local.RealmString) obj, cache);
        } else if (clazz.equals(MediumWrapper.class)) {
            ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.insertOrUpdate(realm, (MediumWrapper) obj, cache);
        } else if (clazz.equals(FileUpload.class)) {
            ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.insertOrUpdate(realm, (FileUpload) obj, cache);
        } else if (clazz.equals(PendingMessage.class)) {
            ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.insertOrUpdate(realm, (PendingMessage) obj, cache);
        } else if (clazz.equals(Draft.class)) {
            ch_beekeeper_sdk_core_model_local_DraftRealmProxy.insertOrUpdate(realm, (Draft) obj, cache);
        } else if (clazz.equals(Medium.class)) {
            ch_beekeeper_sdk_core_model_MediumRealmProxy.insertOrUpdate(realm, (Medium) obj, cache);
        } else if (clazz.equals(Comment.class)) {
            ch_beekeeper_sdk_core_model_CommentRealmProxy.insertOrUpdate(realm, (Comment) obj, cache);
        } else if (clazz.equals(MessageInfo.class)) {
            ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.insertOrUpdate(realm, (MessageInfo) obj, cache);
        } else if (clazz.equals(Link.class)) {
            ch_beekeeper_sdk_core_model_LinkRealmProxy.insertOrUpdate(realm, (Link) obj, cache);
        } else if (clazz.equals(MentionDetail.class)) {
            ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.insertOrUpdate(realm, (MentionDetail) obj, cache);
        } else if (clazz.equals(FileAttachment.class)) {
            ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.insertOrUpdate(realm, (FileAttachment) obj, cache);
        } else if (clazz.equals(MediumProgress.class)) {
            ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.insertOrUpdate(realm, (MediumProgress) obj, cache);
        } else if (clazz.equals(User.class)) {
            ch_beekeeper_sdk_core_model_UserRealmProxy.insertOrUpdate(realm, (User) obj, cache);
        } else if (clazz.equals(Announcement.class)) {
            ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.insertOrUpdate(realm, (Announcement) obj, cache);
        } else if (clazz.equals(MessageReceipt.class)) {
            ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.insertOrUpdate(realm, (MessageReceipt) obj, cache);
        } else if (clazz.equals(VideoPlaybackPosition.class)) {
            ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.insertOrUpdate(realm, (VideoPlaybackPosition) obj, cache);
        } else if (clazz.equals(PushNotification.class)) {
            ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.insertOrUpdate(realm, (PushNotification) obj, cache);
        } else if (clazz.equals(PostTranslation.class)) {
            ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.insertOrUpdate(realm, (PostTranslation) obj, cache);
        } else if (clazz.equals(TypingNotificationsFeature.class)) {
            ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.insertOrUpdate(realm, (TypingNotificationsFeature) obj, cache);
        } else if (clazz.equals(MessageReceiptsFeature.class)) {
            ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.insertOrUpdate(realm, (MessageReceiptsFeature) obj, cache);
        } else if (clazz.equals(DropdownOption.class)) {
            ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.insertOrUpdate(realm, (DropdownOption) obj, cache);
        } else if (clazz.equals(Stream.class)) {
            ch_beekeeper_sdk_core_model_StreamRealmProxy.insertOrUpdate(realm, (Stream) obj, cache);
        } else if (clazz.equals(ProfileField.class)) {
            ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.insertOrUpdate(realm, (ProfileField) obj, cache);
        } else if (clazz.equals(ConversationMember.class)) {
            ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.insertOrUpdate(realm, (ConversationMember) obj, cache);
        } else if (clazz.equals(Status.class)) {
            ch_beekeeper_sdk_core_model_StatusRealmProxy.insertOrUpdate(realm, (Status) obj, cache);
        } else if (clazz.equals(Notification.class)) {
            ch_beekeeper_sdk_core_model_NotificationRealmProxy.insertOrUpdate(realm, (Notification) obj, cache);
        } else {
            // The exception is built by the base mediator from the unmatched class and thrown.
            // This method therefore writes nothing for that object and adds nothing to the cache.
            throw getMissingProxyClassException(clazz);
        }
    }

}
