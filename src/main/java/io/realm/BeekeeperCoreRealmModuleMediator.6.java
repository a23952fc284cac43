/*
 * Persists a collection of Realm model objects by routing each batch to the proxy class that
 * matches the model type. The runtime class of the first element picks the proxy, and a proxy
 * instance is first unwrapped to its superclass. That element is inserted alone through the
 * proxy's single-object insert. The same iterator, now past the first element, then goes to that
 * proxy's iterator overload, which handles the rest. One identity map, created per call, is handed
 * to both insert calls, and any class outside the chain of 56 model types raises the exception
 * supplied by RealmProxyMediator.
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
 * Routes Realm model operations to the matching generated proxy class.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Picks the proxy from the first model's class, inserts that model and then the
     * rest of the collection through the same proxy.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        // One iterator serves the whole call: the first element is read from it here, and the same
        // object, already advanced, is later handed to the proxy, so the proxy's batch insert
        // starts at the second element rather than seeing the first one again.
        Iterator<? extends RealmModel> iterator = objects.iterator();
        // A new map is built for each call, with the collection size as its initial capacity; for
        // a collection of 3 models the capacity hint is 3. Both the single-object insert and the
        // iterator insert receive this one instance, so entries written during the first insert
        // can still be read while the rest are processed.
        HashMap<RealmModel, Long> cache = new HashMap<>(objects.size());
        // With an empty collection nothing below runs: no proxy is chosen, nothing is inserted,
        // and no missing-proxy exception is thrown even though no type was ever checked.
        if (iterator.hasNext()) {
            // Calling next here moves the shared iterator past element 0. A null first element is
            // not caught: instanceof yields false for null, so the getClass call in the else
            // branch throws NullPointerException before any proxy is reached.
            RealmModel object = iterator.next();
            Class clazz;
            // Only the first element's class is examined; the remaining elements are never checked
            // against it in this method, so the whole collection is dispatched as if it held that
            // one model type.
            if (object instanceof RealmObjectProxy) {
                // A RealmObjectProxy instance is a subclass of its model, so its own class would
                // match no branch below; taking the superclass turns, for example, a proxied User
                // back into User.class, which the User branch then matches.
                clazz = object.getClass().getSuperclass();
            } else {
                // A plain model object already has the exact class the chain compares against. A
                // subclass of a model that is not a proxy keeps its own class here and matches no
                // branch.
                clazz = object.getClass();
            }
            // Class.equals is an identity test, so at most one branch can match and the order of
            // the checks never changes which proxy is chosen. Order only sets the cost:
            // ConversationMemberUser matches on the first comparison, while an unknown class is
            // compared against all 56 models before the final else throws.
            if (clazz.equals(ConversationMemberUser.class)) {
                // The cast to the model type cannot fail here because clazz has just been shown
                // equal to that type, and a proxy instance is a subclass of it. This single-object
                // overload inserts element 0 only.
                ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.insert(realm, (ConversationMemberUser) object, cache);
            } else if (clazz.equals(ClientConfig.class)) {
                ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.insert(realm, (ClientConfig) object, cache);
            } else if (clazz.equals(MediumVersion.class)) {
                ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.insert(realm, (MediumVersion) object, cache);
            } else if (clazz.equals(Sync.class)) {
                ch_beekeeper_sdk_core_model_SyncRealmProxy.insert(realm, (Sync) object, cache);
            } else if (clazz.equals(Message.class)) {
                // Example: for a list [a, b, c] of Message objects, clazz becomes Message.class on
                // the fifth comparison, and only a is inserted on this line; b and c go through
                // the iterator overload in the second chain.
                ch_beekeeper_sdk_core_model_MessageRealmProxy.insert(realm, (Message) object, cache);
            } else if (clazz.equals(LanguageInformation.class)) {
                ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.insert(realm, (LanguageInformation) object, cache);
            } else if (clazz.equals(ChannelCredentials.class)) {
                ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.insert(realm, (ChannelCredentials) object, cache);
            } else if (clazz.equals(Profile.class)) {
                ch_beekeeper_sdk_core_model_ProfileRealmProxy.insert(realm, (Profile) object, cache);
            } else if (clazz.equals(ConversationFeatures.class)) {
                ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.insert(realm, (ConversationFeatures) object, cache);
            } else if (clazz.equals(PollOption.class)) {
                ch_beekeeper_sdk_core_model_PollOptionRealmProxy.insert(realm, (PollOption) object, cache);
            } else if (clazz.equals(CommentTranslation.class)) {
                ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.insert(realm, (CommentTranslation) object, cache);
            } else if (clazz.equals(Post.class)) {
                ch_beekeeper_sdk_core_model_PostRealmProxy.insert(realm, (Post) object, cache);
            } else if (clazz.equals(Update.class)) {
                ch_beekeeper_sdk_core_model_UpdateRealmProxy.insert(realm, (Update) object, cache);
            } else if (clazz.equals(NavigationExtension.class)) {
                ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.insert(realm, (NavigationExtension) object, cache);
            } else if (clazz.equals(SendMessageAction.class)) {
                // The name of each proxy is the model's fully qualified class name with dots
                // replaced by underscores and RealmProxy appended, so
                // addons.actions.SendMessageAction maps to
                // ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy. A new
                // model class needs a matching branch in both chains.
                ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.insert(realm, (SendMessageAction) object, cache);
            } else if (clazz.equals(ActionWrapper.class)) {
                ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.insert(realm, (ActionWrapper) object, cache);
            } else if (clazz.equals(ArchiveConversationAction.class)) {
                ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.insert(realm, (ArchiveConversationAction) object, cache);
            } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insert(realm, (HighlightLastMessageAddon) object, cache);
            } else if (clazz.equals(InputOptionsOption.class)) {
                ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.insert(realm, (InputOptionsOption) object, cache);
            } else if (clazz.equals(AddonWrapper.class)) {
                ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.insert(realm, (AddonWrapper) object, cache);
            } else if (clazz.equals(DisableInputAddon.class)) {
                ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insert(realm, (DisableInputAddon) object, cache);
            } else if (clazz.equals(TextOverrideAddon.class)) {
                ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insert(realm, (TextOverrideAddon) object, cache);
            } else if (clazz.equals(InputOptionsAddon.class)) {
                ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insert(realm, (InputOptionsAddon) object, cache);
            } else if (clazz.equals(ProgressAddon.class)) {
                ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insert(realm, (ProgressAddon) object, cache);
            } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insert(realm, (AwaitIncomingMessageAddon) object, cache);
            } else if (clazz.equals(ChatMarker.class)) {
                // Models in the chatmarkers, addons and local subpackages go through the same
                // chain as the top-level models; the package shows up only in the proxy class
                // name, not in how the branch is selected.
                ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.insert(realm, (ChatMarker) object, cache);
            } else if (clazz.equals(PostDraft.class)) {
                ch_beekeeper_sdk_core_model_PostDraftRealmProxy.insert(realm, (PostDraft) object, cache);
            } else if (clazz.equals(Conversation.class)) {
                ch_beekeeper_sdk_core_model_ConversationRealmProxy.insert(realm, (Conversation) object, cache);
            } else if (clazz.equals(StreamSelf.class)) {
                ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.insert(realm, (StreamSelf) object, cache);
            } else if (clazz.equals(FileDownload.class)) {
                ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.insert(realm, (FileDownload) object, cache);
            } else if (clazz.equals(RealmString.class)) {
                ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.insert(realm, (RealmString) object, cache);
            } else if (clazz.equals(MediumWrapper.class)) {
                ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.insert(realm, (MediumWrapper) object, cache);
            } else if (clazz.equals(FileUpload.class)) {
                ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.insert(realm, (FileUpload) object, cache);
            } else if (clazz.equals(PendingMessage.class)) {
                ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.insert(realm, (PendingMessage) object, cache);
            } else if (clazz.equals(Draft.class)) {
                ch_beekeeper_sdk_core_model_local_DraftRealmProxy.insert(realm, (Draft) object, cache);
            } else if (clazz.equals(Medium.class)) {
                // Medium is tested after MediumVersion and MediumWrapper, but because the
                // comparison is exact, a MediumVersion never reaches this branch and a Medium
                // never matches the earlier ones. Shared name prefixes have no effect on dispatch.
                ch_beekeeper_sdk_core_model_MediumRealmProxy.insert(realm, (Medium) object, cache);
            } else if (clazz.equals(Comment.class)) {
                ch_beekeeper_sdk_core_model_CommentRealmProxy.insert(realm, (Comment) object, cache);
            } else if (clazz.equals(MessageInfo.class)) {
                ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.insert(realm, (MessageInfo) object, cache);
            } else if (clazz.equals(Link.class)) {
                ch_beekeeper_sdk_core_model_LinkRealmProxy.insert(realm, (Link) object, cache);
            } else if (clazz.equals(MentionDetail.class)) {
                ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.insert(realm, (MentionDetail) object, cache);
            } else if (clazz.equals(FileAttachment.class)) {
                ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.insert(realm, (FileAttachment) object, cache);
            } else if (clazz.equals(MediumProgress.class)) {
                ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.insert(realm, (MediumProgress) object, cache);
            } else if (clazz.equals(User.class)) {
                ch_beekeeper_sdk_core_model_UserRealmProxy.insert(realm, (User) object, cache);
            } else if (clazz.equals(Announcement.class)) {
                ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.insert(realm, (Announcement) object, cache);
            } else if (clazz.equals(MessageReceipt.class)) {
                ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.insert(realm, (MessageReceipt) object, cache);
            } else if (clazz.equals(VideoPlaybackPosition.class)) {
                ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.insert(realm, (VideoPlaybackPosition) object, cache);
            } else if (clazz.equals(PushNotification.class)) {
                ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.insert(realm, (PushNotification) object, cache);
            } else if (clazz.equals(PostTranslation.class)) {
                ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.insert(realm, (PostTranslation) object, cache);
            } else if (clazz.equals(TypingNotificationsFeature.class)) {
                ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.insert(realm, (TypingNotificationsFeature) object, cache);
            } else if (clazz.equals(MessageReceiptsFeature.class)) {
                ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.insert(realm, (MessageReceiptsFeature) object, cache);
            } else if (clazz.equals(DropdownOption.class)) {
                ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.insert(realm, (DropdownOption) object, cache);
            } else if (clazz.equals(Stream.class)) {
                // Stream and StreamSelf are separate models with separate proxies; a StreamSelf
                // object was already matched earlier in the chain and does not fall through to
                // this branch.
                ch_beekeeper_sdk_core_model_StreamRealmProxy.insert(realm, (Stream) object, cache);
            } else if (clazz.equals(ProfileField.class)) {
                ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.insert(realm, (ProfileField) object, cache);
            } else if (clazz.equals(ConversationMember.class)) {
                ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.insert(realm, (ConversationMember) object, cache);
            } else if (clazz.equals(Status.class)) {
                ch_beekeeper_sdk_core_model_StatusRealmProxy.insert(realm, (Status) object, cache);
            } else if (clazz.equals(Notification.class)) {
                // Notification is the last of the 56 models, so it costs the longest walk through
                // the chain. PushNotification is a different class and is routed by its own
                // earlier branch.
                ch_beekeeper_sdk_core_model_NotificationRealmProxy.insert(realm, (Notification) object, cache);
            } else {
                // Reached only when the first element's class, after any proxy unwrapping, equals
                // none of the 56 model classes; nothing has been inserted at this point, because
                // the class check comes before every insert call.
                throw getMissingProxyClassException(clazz);
            }
            // For a collection of one element this test fails and the method ends after the single
            // insert; the iterator overloads below run only for two or more elements.
            if (iterator.hasNext()) {
                // The class found for element 0 is reused without being recomputed, and the same
                // 56 classes appear here in the same order as in the first chain. If a class had a
                // branch above but not here, the first element would already be stored when the
                // exception below is thrown.
                if (clazz.equals(ConversationMemberUser.class)) {
                    // This overload receives the iterator, not the collection, so it sees only the
                    // elements after the first, together with the cache the single insert has
                    // already used.
                    ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ClientConfig.class)) {
                    ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MediumVersion.class)) {
                    ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Sync.class)) {
                    ch_beekeeper_sdk_core_model_SyncRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Message.class)) {
                    // Continuing the Message example, the iterator handed over here yields b and
                    // then c; a was consumed by next earlier and is not inserted a second time.
                    ch_beekeeper_sdk_core_model_MessageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(LanguageInformation.class)) {
                    ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ChannelCredentials.class)) {
                    ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Profile.class)) {
                    ch_beekeeper_sdk_core_model_ProfileRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ConversationFeatures.class)) {
                    ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PollOption.class)) {
                    ch_beekeeper_sdk_core_model_PollOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(CommentTranslation.class)) {
                    ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Post.class)) {
                    ch_beekeeper_sdk_core_model_PostRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Update.class)) {
                    ch_beekeeper_sdk_core_model_UpdateRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(NavigationExtension.class)) {
                    ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(SendMessageAction.class)) {
                    ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ActionWrapper.class)) {
                    ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ArchiveConversationAction.class)) {
                    ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(HighlightLastMessageAddon.class)) {
                    ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsOption.class)) {
                    ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AddonWrapper.class)) {
                    ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DisableInputAddon.class)) {
                    ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TextOverrideAddon.class)) {
                    ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(InputOptionsAddon.class)) {
                    ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ProgressAddon.class)) {
                    ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
                    ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ChatMarker.class)) {
                    ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PostDraft.class)) {
                    ch_beekeeper_sdk_core_model_PostDraftRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Conversation.class)) {
                    // Conversation here corresponds to the Conversation branch of the first chain;
                    // the distinct ConversationMember and ConversationMemberUser models have their
                    // own branches, and an exact match keeps the three apart.
                    ch_beekeeper_sdk_core_model_ConversationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(StreamSelf.class)) {
                    ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FileDownload.class)) {
                    ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(RealmString.class)) {
                    ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MediumWrapper.class)) {
                    ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FileUpload.class)) {
                    ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PendingMessage.class)) {
                    ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Draft.class)) {
                    ch_beekeeper_sdk_core_model_local_DraftRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Medium.class)) {
                    ch_beekeeper_sdk_core_model_MediumRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Comment.class)) {
                    ch_beekeeper_sdk_core_model_CommentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MessageInfo.class)) {
                    ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Link.class)) {
                    ch_beekeeper_sdk_core_model_LinkRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MentionDetail.class)) {
                    ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(FileAttachment.class)) {
                    ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MediumProgress.class)) {
                    // The User proxy receives the same realm and cache as the single-object User
                    // insert above, so both calls operate on one shared map instance for the whole
                    // collection.
                    ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(User.class)) {
                    ch_beekeeper_sdk_core_model_UserRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Announcement.class)) {
                    ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MessageReceipt.class)) {
                    ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(VideoPlaybackPosition.class)) {
                    ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PushNotification.class)) {
                    ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(PostTranslation.class)) {
                    ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(TypingNotificationsFeature.class)) {
                    ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(MessageReceiptsFeature.class)) {
                    ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(DropdownOption.class)) {
                    ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Stream.class)) {
                    ch_beekeeper_sdk_core_model_StreamRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ProfileField.class)) {
                    ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(ConversationMember.class)) {
                    ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Status.class)) {
                    ch_beekeeper_sdk_core_model_StatusRealmProxy.insert(realm, iterator, cache);
                } else if (clazz.equals(Notification.class)) {
                    // Notification closes the second chain just as it closes the first, so both
                    // chains cover the same 56 classes in the same order and every class matched
                    // above finds its batch branch here.
                    ch_beekeeper_sdk_core_model_NotificationRealmProxy.insert(realm, iterator, cache);
                } else {
                    // Throwing here comes after the first element has already been passed to its
                    // proxy, so callers can see a partial insert of exactly one object if the two
                    // chains ever stop listing the same classes.
                    throw getMissingProxyClassException(clazz);
                }
            }
        }
    }

}
