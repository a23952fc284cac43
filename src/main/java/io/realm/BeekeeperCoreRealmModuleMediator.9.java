/*
 * Looks up the Realm proxy for a requested model class and has it build or update an object of
 * that class from a JSON object. The one method checks the requested class first. It then compares
 * the class by exact equality against each supported model class in a fixed order, and hands the
 * realm, the JSON object and the update flag unchanged to the first matching proxy. The proxy's
 * result is cast back to the caller's type. Nothing is stored between calls, and a class with no
 * branch ends in the exception supplied by the base mediator.
 */
package io.realm;

import ch.beekeeper.sdk.core.model.ChannelCredentials;
import ch.beekeeper.sdk.core.model.Comment;
import ch.beekeeper.sdk.core.model.CommentTranslation;
import ch.beekeeper.sdk.core.model.Conversation;
import ch.beekeeper.sdk.core.model.ConversationFeatures;
import ch.beekeeper.sdk.core.model.DropdownOption;
import ch.beekeeper.sdk.core.model.Medium;
import ch.beekeeper.sdk.core.model.MentionDetail;
import ch.beekeeper.sdk.core.model.MessageInfo;
import ch.beekeeper.sdk.core.model.MessageReceiptsFeature;
import ch.beekeeper.sdk.core.model.NavigationExtension;
import ch.beekeeper.sdk.core.model.PollOption;
import ch.beekeeper.sdk.core.model.Profile;
import ch.beekeeper.sdk.core.model.TypingNotificationsFeature;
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
import ch.beekeeper.sdk.core.model.local.FileUpload;
import ch.beekeeper.sdk.core.model.local.MediumWrapper;
import ch.beekeeper.sdk.core.model.local.PendingMessage;

import io.realm.annotations.RealmModule;
import io.realm.internal.RealmProxyMediator;

@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * The "cast" suppression covers the (E) casts in every branch: clazz.cast already returns E
     * because clazz is a Class<E>, so the extra cast adds nothing and would otherwise raise a
     * redundant-cast warning. The update flag is never read here. Each proxy receives it as given
     * and decides what it changes, and any JSONException a proxy raises while reading fields
     * passes straight through to the caller.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, org.json.JSONObject json, boolean update)
        throws org.json.JSONException {
        // The class is checked before any comparison, so an unusable argument is reported by the
        // base mediator and not by the chain of equality tests below.
        checkClass(clazz);
        // Matching uses equals on Class objects, which is exact identity of the class and not an
        // instanceof test, so a subclass of a listed model matches none of these branches. Because
        // of that, the branch order never changes which proxy runs. It only sets how many
        // comparisons happen before a match.
        if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMemberUser.class)) {
            // clazz.cast checks at run time that the proxy's return value really is an instance of
            // the requested class and throws ClassCastException if not, so a mismatched proxy
            // fails here instead of later in the caller.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.ClientConfig.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumVersion.class)) {
            // MediumVersion and Medium, further down, are separate classes with separate branches.
            // Exact matching means a request for one never reaches the other's proxy.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Sync.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_SyncRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Message.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.LanguageInformation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ChannelCredentials.class)) {
            // Imported names such as ChannelCredentials and fully qualified names such as the Sync
            // branch above give the same kind of class literal, so the test works the same
            // whichever form a branch uses.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(Profile.class)) {
            // Worked example: a call with Profile.class fails the first seven equality tests
            // (ConversationMemberUser through ChannelCredentials), matches on the eighth, and the
            // JSON object goes to the Profile proxy.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ProfileRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ConversationFeatures.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(PollOption.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PollOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(CommentTranslation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Post.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PostRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Update.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_UpdateRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(NavigationExtension.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(SendMessageAction.class)) {
            // The three action classes each have their own proxy, so asking for ActionWrapper
            // builds a wrapper object and does not pick SendMessageAction or
            // ArchiveConversationAction from the JSON content. The choice depends only on the
            // class argument.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ActionWrapper.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ArchiveConversationAction.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(HighlightLastMessageAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(InputOptionsOption.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(AddonWrapper.class)) {
            // AddonWrapper and the individual addon classes around it follow the same rule as the
            // actions: the class passed in, not anything inside the JSON object, decides which
            // proxy parses it.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(DisableInputAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(TextOverrideAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(InputOptionsAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ProgressAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(AwaitIncomingMessageAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.PostDraft.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PostDraftRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(Conversation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.StreamSelf.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.local.FileDownload.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.local.RealmString.class)) {
            // Classes under the local package, such as this one and the file upload, pending
            // message and draft types below, go through the same lookup as server models. Being
            // local puts no condition on whether they can be created from JSON here.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(MediumWrapper.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(FileUpload.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(PendingMessage.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.local.Draft.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_DraftRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(Medium.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MediumRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(Comment.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_CommentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(MessageInfo.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Link.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_LinkRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(MentionDetail.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.FileAttachment.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumProgress.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.User.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_UserRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Announcement.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageReceipt.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.VideoPlaybackPosition.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.PushNotification.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.PostTranslation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(TypingNotificationsFeature.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(MessageReceiptsFeature.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(DropdownOption.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Stream.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_StreamRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.ProfileField.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMember.class)) {
            // ConversationMember is tested far from ConversationMemberUser in the first branch.
            // Since matching is exact, neither branch can take the other's requests despite the
            // shared prefix.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Status.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_StatusRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else if (clazz.equals(ch.beekeeper.sdk.core.model.Notification.class)) {
            // This is the last of 56 branches, so a Notification request runs all 56 equality
            // tests before its proxy is called, while ConversationMemberUser needs only one.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_NotificationRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else {
            // Reached for any class that passed the check above but has none of the 56 branches.
            // The base mediator builds the exception and this line throws it. A new model class
            // therefore needs its own branch here, or JSON creation for it fails at this point.
            throw getMissingProxyClassException(clazz);
        }
    }
}
