/*
 * Writes a batch of model objects into a Realm by passing them to the per-class proxy that can
 * store that class. The only method, insertOrUpdate, reads the first element of the collection to
 * find its model class, turning a proxy class back into its parent model class when needed. It
 * then walks an if-else chain that matches that class exactly. The first element goes to the
 * proxy's single-object overload, and the same iterator, now past that element, goes to the same
 * proxy's iterator overload. Both calls share one map from model object to Long, and a class with
 * no branch ends in the exception built by getMissingProxyClassException.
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
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Registers the mediator as a Realm module; it extends RealmProxyMediator, whose
 * getMissingProxyClassException is used here for classes without a branch. Through this method,
 * only the model types named in the two chains below can be stored. A model class added elsewhere
 * needs a branch in both chains, or a batch of it ends in that exception.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Inserts or updates every element of objects through one proxy. Only the first element is
     * inspected, so the precondition is that all elements are of one model class. For an empty
     * collection the method returns without writing. A null collection fails at objects.iterator()
     * with a NullPointerException before any dispatch.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        // An explicit iterator is used instead of a for-each loop because the first element is
        // consumed here and the same iterator, already advanced past it, is later handed on to the
        // proxy.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // The collection size is only an initial capacity hint for the map. The same map instance
        // is passed to both proxy calls, so whatever the single-object call stores in it is
        // visible to the iterator call that handles the rest of the batch.
        HashMap<RealmModel, Long> cache = new HashMap<RealmModel,Long>(objects.size());
        // Guards the empty case: with no elements neither chain runs, the cache stays unused, and
        // no exception is raised even if the caller meant an unsupported type.
        if (iterator.hasNext()) {
            //  For performance the first object is inserted manually and the cache filled
            RealmModel firstObject = iterator.next();
            // Raw Class, compared with equals against each model's class literal below, so it must
            // end up as the model class itself and not as a proxy class.
            Class clazz;
            // An object already managed by a Realm is an instance of a RealmObjectProxy subclass
            // of its model class, so its runtime class would match none of the class literals in
            // the chains.
            if (firstObject instanceof RealmObjectProxy) {
                // Taking the superclass turns a proxy class back into the model class. For
                // example, a managed Message instance yields Message and is routed exactly like an
                // unmanaged Message. This relies on the proxy class directly extending the model
                // class.
                clazz = firstObject.getClass().getSuperclass() ;
            } else {
                // An object created with new is used as it is. A subclass of a model class that is
                // not a proxy keeps its own class here, matches no branch and falls through to the
                // exception.
                clazz = firstObject.getClass();
            }
            // Matching uses equals, not instanceof, so the order of branches never changes which
            // proxy is chosen. ConversationMemberUser and ConversationMember, or Medium and
            // MediumVersion, each match only their own branch. Finding a class costs up to one
            // comparison per supported class, and the same walk is repeated in the second chain.
            if (clazz.equals(ConversationMemberUser.class)) {
                // Each branch casts to the matched type and calls the proxy's overload that takes
                // one object plus the shared cache. The cast holds because clazz is either the
                // object's own class or the direct superclass of its proxy class.
                io.realm.ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.insertOrUpdate(realm, (ConversationMemberUser) firstObject, cache);
            } else if (clazz.equals(ClientConfig.class)) {
                io.realm.ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.insertOrUpdate(realm, (ClientConfig) firstObject, cache);
            } else if (clazz.equals(MediumVersion.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.insertOrUpdate(realm, (MediumVersion) firstObject, cache);
            } else if (clazz.equals(Sync.class)) {
                io.realm.ch_beekeeper_sdk_core_model_SyncRealmProxy.insertOrUpdate(realm, (Sync) firstObject, cache);
            } else if (clazz.equals(Message.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MessageRealmProxy.insertOrUpdate(realm, (Message) firstObject, cache);
            } else if (clazz.equals(LanguageInformation.class)) {
                io.realm.ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.insertOrUpdate(realm, (LanguageInformation) firstObject, cache);
            } else if (clazz.equals(ChannelCredentials.class)) {
                io.realm.ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.insertOrUpdate(realm, (ChannelCredentials) firstObject, cache);
            } else if (clazz.equals(Profile.class)) {
                io.realm.ch_beekeeper_sdk_core_model_ProfileRealmProxy.insertOrUpdate(realm, (Profile) firstObject, cache);
            } else if (clazz.equals(ConversationFeatures.class)) {
                io.realm.ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.insertOrUpdate(realm, (ConversationFeatures) firstObject, cache);
            } else if (clazz.equals(PollOption.class)) {
                io.realm.ch_beekeeper_sdk_core_model_PollOptionRealmProxy.insertOrUpdate(realm, (PollOption) firstObject, cache);
            } else if (clazz.equals(CommentTranslation.class)) {
                io.realm.ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.insertOrUpdate(realm, (CommentTranslation) firstObject, cache);
            } else if (clazz.equals(Post.class)) {
                io.realm.ch_beekeeper_sdk_core_model_PostRealmProxy.insertOrUpdate(realm, (Post) firstObject, cache);
            } else if (clazz.equals(Update.class)) {
                io.realm.ch_beekeeper_sdk_core_model_UpdateRealmProxy.insertOrUpdate(realm, (Update) firstObject, cache);
            } else if (clazz.equals(NavigationExtension.class)) {
                io.realm.ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.insertOrUpdate(realm, (NavigationExtension) firstObject, cache);
            } else if (clazz.equals(SendMessageAction.class)) {
                // Proxy names carry the model's full package path with dots replaced by
                // underscores, followed by the class name and RealmProxy. SendMessageAction in the
                // addons.actions subpackage therefore maps to a proxy whose name contains
                // addons_actions_SendMessageAction. Classes from the addons, chatmarkers and local
                // subpackages follow the same pattern.
                io.realm.ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.insertOrUpdate(realm, (SendMessageAction) firstObject, cache);
            } else if (clazz.equals(ActionWrapper.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.insertOrUpdate(realm, (ActionWrapper) firstObject, cache);
            } else if (clazz.equals(ArchiveConversationAction.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.insertOrUpdate(realm, (ArchiveConversationAction) firstObject, cache);
            } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, (HighlightLastMessageAddon) firstObject, cache);
            } else if (clazz.equals(InputOptionsOption.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.insertOrUpdate(realm, (InputOptionsOption) firstObject, cache);
            } else if (clazz.equals(AddonWrapper.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.insertOrUpdate(realm, (AddonWrapper) firstObject, cache);
            } else if (clazz.equals(DisableInputAddon.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insertOrUpdate(realm, (DisableInputAddon) firstObject, cache);
            } else if (clazz.equals(TextOverrideAddon.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insertOrUpdate(realm, (TextOverrideAddon) firstObject, cache);
            } else if (clazz.equals(InputOptionsAddon.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insertOrUpdate(realm, (InputOptionsAddon) firstObject, cache);
            } else if (clazz.equals(ProgressAddon.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insertOrUpdate(realm, (ProgressAddon) firstObject, cache);
            } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                io.realm.ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, (AwaitIncomingMessageAddon) firstObject, cache);
            } else if (clazz.equals(ChatMarker.class)) {
                io.realm.ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.insertOrUpdate(realm, (ChatMarker) firstObject, cache);
            } else if (clazz.equals(PostDraft.class)) {
                io.realm.ch_beekeeper_sdk_core_model_PostDraftRealmProxy.insertOrUpdate(realm, (PostDraft) firstObject, cache);
            } else if (clazz.equals(Conversation.class)) {
                io.realm.ch_beekeeper_sdk_core_model_ConversationRealmProxy.insertOrUpdate(realm, (Conversation) firstObject, cache);
            } else if (clazz.equals(StreamSelf.class)) {
                io.realm.ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.insertOrUpdate(realm, (StreamSelf) firstObject, cache);
            } else if (clazz.equals(FileDownload.class)) {
                // Classes from the local subpackage go through the same dispatch as every other
                // model; nothing in this method handles them differently.
                io.realm.ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.insertOrUpdate(realm, (FileDownload) firstObject, cache);
            } else if (clazz.equals(RealmString.class)) {
                io.realm.ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.insertOrUpdate(realm, (RealmString) firstObject, cache);
            } else if (clazz.equals(MediumWrapper.class)) {
                io.realm.ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.insertOrUpdate(realm, (MediumWrapper) firstObject, cache);
            } else if (clazz.equals(FileUpload.class)) {
                io.realm.ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.insertOrUpdate(realm, (FileUpload) firstObject, cache);
            } else if (clazz.equals(PendingMessage.class)) {
                io.realm.ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.insertOrUpdate(realm, (PendingMessage) firstObject, cache);
            } else if (clazz.equals(Draft.class)) {
                io.realm.ch_beekeeper_sdk_core_model_local_DraftRealmProxy.insertOrUpdate(realm, (Draft) firstObject, cache);
            } else if (clazz.equals(Medium.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MediumRealmProxy.insertOrUpdate(realm, (Medium) firstObject, cache);
            } else if (clazz.equals(Comment.class)) {
                io.realm.ch_beekeeper_sdk_core_model_CommentRealmProxy.insertOrUpdate(realm, (Comment) firstObject, cache);
            } else if (clazz.equals(MessageInfo.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.insertOrUpdate(realm, (MessageInfo) firstObject, cache);
            } else if (clazz.equals(Link.class)) {
                io.realm.ch_beekeeper_sdk_core_model_LinkRealmProxy.insertOrUpdate(realm, (Link) firstObject, cache);
            } else if (clazz.equals(MentionDetail.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.insertOrUpdate(realm, (MentionDetail) firstObject, cache);
            } else if (clazz.equals(FileAttachment.class)) {
                io.realm.ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.insertOrUpdate(realm, (FileAttachment) firstObject, cache);
            } else if (clazz.equals(MediumProgress.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.insertOrUpdate(realm, (MediumProgress) firstObject, cache);
            } else if (clazz.equals(User.class)) {
                io.realm.ch_beekeeper_sdk_core_model_UserRealmProxy.insertOrUpdate(realm, (User) firstObject, cache);
            } else if (clazz.equals(Announcement.class)) {
                io.realm.ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.insertOrUpdate(realm, (Announcement) firstObject, cache);
            } else if (clazz.equals(MessageReceipt.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.insertOrUpdate(realm, (MessageReceipt) firstObject, cache);
            } else if (clazz.equals(VideoPlaybackPosition.class)) {
                io.realm.ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.insertOrUpdate(realm, (VideoPlaybackPosition) firstObject, cache);
            } else if (clazz.equals(PushNotification.class)) {
                io.realm.ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.insertOrUpdate(realm, (PushNotification) firstObject, cache);
            } else if (clazz.equals(PostTranslation.class)) {
                io.realm.ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.insertOrUpdate(realm, (PostTranslation) firstObject, cache);
            } else if (clazz.equals(TypingNotificationsFeature.class)) {
                io.realm.ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.insertOrUpdate(realm, (TypingNotificationsFeature) firstObject, cache);
            } else if (clazz.equals(MessageReceiptsFeature.class)) {
                io.realm.ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.insertOrUpdate(realm, (MessageReceiptsFeature) firstObject, cache);
            } else if (clazz.equals(DropdownOption.class)) {
                io.realm.ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.insertOrUpdate(realm, (DropdownOption) firstObject, cache);
            } else if (clazz.equals(Stream.class)) {
                io.realm.ch_beekeeper_sdk_core_model_StreamRealmProxy.insertOrUpdate(realm, (Stream) firstObject, cache);
            } else if (clazz.equals(ProfileField.class)) {
                io.realm.ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.insertOrUpdate(realm, (ProfileField) firstObject, cache);
            } else if (clazz.equals(ConversationMember.class)) {
                // ConversationMember is matched separately from ConversationMemberUser at the top
                // of the chain, and an instance of either goes only to its own proxy.
                io.realm.ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.insertOrUpdate(realm, (ConversationMember) firstObject, cache);
            } else if (clazz.equals(Status.class)) {
                io.realm.ch_beekeeper_sdk_core_model_StatusRealmProxy.insertOrUpdate(realm, (Status) firstObject, cache);
            } else if (clazz.equals(Notification.class)) {
                io.realm.ch_beekeeper_sdk_core_model_NotificationRealmProxy.insertOrUpdate(realm, (Notification) firstObject, cache);
            } else {
                // Reached when the model class has no branch. The exception is built by
                // getMissingProxyClassException in RealmProxyMediator and is thrown before any
                // proxy is called, so nothing from this batch has been written when it propagates.
                throw getMissingProxyClassException(clazz);
            }
            // Skipped for a one-element collection, so the iterator overload is called only when
            // at least one more element remains after the first.
            if (iterator.hasNext()) {
                // clazz still holds the first element's class, so this chain selects the same
                // proxy as the first chain did. The remaining elements are not checked one by one
                // here; whatever the iterator yields is handed to that proxy.
                if (clazz.equals(ConversationMemberUser.class)) {
                    // The iterator overload receives the iterator already positioned after the
                    // first element. For a list of three ConversationMemberUser objects, the first
                    // goes through the single-object call above and the second and third are read
                    // by this call, both calls using the same cache.
                    io.realm.ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ClientConfig.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MediumVersion.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Sync.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_SyncRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Message.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MessageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(LanguageInformation.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ChannelCredentials.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Profile.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_ProfileRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ConversationFeatures.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PollOption.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_PollOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(CommentTranslation.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Post.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_PostRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Update.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_UpdateRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(NavigationExtension.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(SendMessageAction.class)) {
                    // Branches in this chain call the overload that takes the iterator instead of
                    // a single cast object, so no cast happens here and elements reach the proxy
                    // as RealmModel values.
                    io.realm.ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ActionWrapper.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ArchiveConversationAction.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsOption.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AddonWrapper.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DisableInputAddon.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TextOverrideAddon.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsAddon.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ProgressAddon.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ChatMarker.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PostDraft.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_PostDraftRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Conversation.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_ConversationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(StreamSelf.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FileDownload.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(RealmString.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MediumWrapper.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FileUpload.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PendingMessage.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Draft.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_local_DraftRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Medium.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MediumRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Comment.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_CommentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MessageInfo.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Link.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_LinkRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MentionDetail.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(FileAttachment.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MediumProgress.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(User.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_UserRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Announcement.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MessageReceipt.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(VideoPlaybackPosition.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PushNotification.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(PostTranslation.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(TypingNotificationsFeature.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(MessageReceiptsFeature.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(DropdownOption.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Stream.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_StreamRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ProfileField.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(ConversationMember.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Status.class)) {
                    io.realm.ch_beekeeper_sdk_core_model_StatusRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    // Notification is the last supported class; the second chain lists the same
                    // classes in the same order as the first, and the two must be kept in step
                    // when a model class is added or removed.
                    io.realm.ch_beekeeper_sdk_core_model_NotificationRealmProxy.insertOrUpdate(realm, iterator, cache);
                } else {
                    // Keeps the same fallback as the first chain for a class that has no branch in
                    // this one.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }
}
