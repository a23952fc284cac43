/*
 * Routes a Realm model object to the insert routine of the generated proxy class for its exact
 * model type, inside the io.realm package. The single insert method first works out the model
 * class, going up one level of inheritance when the object is itself a RealmObjectProxy. It then
 * walks an if/else chain that compares that class by equality against each known class from the
 * sdk core model packages. The matching proxy's static insert receives the same Realm, the object
 * cast to its concrete type, and the caller's cache map as given. A class that matches no branch
 * ends in the exception supplied by the inherited getMissingProxyClassException, so no object is
 * silently skipped.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import java.util.Map;

/**
 * The class is package-private, so only code in io.realm can refer to it by name; the
 * RealmProxyMediator superclass supplies the getMissingProxyClassException helper used at the end
 * of insert.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Finds the proxy matching the model's class (its superclass when the model is already a
     * proxy) and hands the model to that proxy's insert method.
     */
    @Override
    public void insert(Realm realm, RealmModel object, Map<RealmModel, Long> cache) {
        // instanceof is false for null, so a null object reaches object.getClass() and fails there
        // with a NullPointerException before any branch runs. For a proxy, getSuperclass goes up
        // exactly one level: an instance of ch_beekeeper_sdk_core_model_PostRealmProxy yields
        // Post, while a plain Post yields Post directly. A non-proxy subclass of a model keeps its
        // own class, which then matches no branch.
        Class<? extends RealmModel> clazz = (object instanceof RealmObjectProxy) ? (Class<? extends RealmModel>) object.getClass().getSuperclass() : object.getClass();

        // Matching uses Class.equals, not isAssignableFrom, so only the exact model class is
        // accepted. Each class appears in one branch only, so the order of the checks changes no
        // result and only sets how many comparisons run: a Notification is compared against every
        // earlier class before its branch is reached.
        if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMemberUser.class)) {
            // The cast cannot fail here, because clazz equals ConversationMemberUser, so the
            // object is either that class or a proxy whose superclass it is. The cache map is
            // passed by reference, so any entries the proxy adds remain visible to the caller
            // after insert returns.
            ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.ConversationMemberUser) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ClientConfig.class)) {
            ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.ClientConfig) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumVersion.class)) {
            ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.MediumVersion) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Sync.class)) {
            ch_beekeeper_sdk_core_model_SyncRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Sync) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Message.class)) {
            ch_beekeeper_sdk_core_model_MessageRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Message) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.LanguageInformation.class)) {
            ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.LanguageInformation) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ChannelCredentials.class)) {
            ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.ChannelCredentials) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Profile.class)) {
            ch_beekeeper_sdk_core_model_ProfileRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Profile) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationFeatures.class)) {
            ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.ConversationFeatures) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PollOption.class)) {
            ch_beekeeper_sdk_core_model_PollOptionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.PollOption) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.CommentTranslation.class)) {
            ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.CommentTranslation) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Post.class)) {
            // Post, PostDraft and PostTranslation each have their own branch and proxy, and the
            // equality test on clazz sends an object only to the proxy named after its exact
            // class.
            ch_beekeeper_sdk_core_model_PostRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Post) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Update.class)) {
            ch_beekeeper_sdk_core_model_UpdateRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Update) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.NavigationExtension.class)) {
            ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.NavigationExtension) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction.class)) {
            // Models from nested packages follow the same naming rule for their proxies: the fully
            // qualified class name with dots replaced by underscores and RealmProxy appended, here
            // addons.actions.SendMessageAction.
            ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper.class)) {
            ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction.class)) {
            ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.InputOptionsOption.class)) {
            ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.InputOptionsOption) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.AddonWrapper.class)) {
            // AddonWrapper is checked like any other type, so passing a wrapper inserts it through
            // the wrapper's own proxy, with the realm and cache handed on exactly as in every
            // branch.
            ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.AddonWrapper) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.DisableInputAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.DisableInputAddon) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.TextOverrideAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.TextOverrideAddon) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.InputOptionsAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.InputOptionsAddon) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.ProgressAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.ProgressAddon) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon.class)) {
            ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker.class)) {
            // ChatMarker is the only class from the chatmarkers package in the chain; a new model
            // there needs its own branch and proxy like any other.
            ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PostDraft.class)) {
            ch_beekeeper_sdk_core_model_PostDraftRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.PostDraft) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Conversation.class)) {
            ch_beekeeper_sdk_core_model_ConversationRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Conversation) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.StreamSelf.class)) {
            ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.StreamSelf) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.FileDownload.class)) {
            // Classes under model.local are dispatched in the same way as the rest; nothing in
            // this method treats them differently.
            ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.local.FileDownload) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.RealmString.class)) {
            ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.local.RealmString) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.MediumWrapper.class)) {
            ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.local.MediumWrapper) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.FileUpload.class)) {
            ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.local.FileUpload) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.PendingMessage.class)) {
            ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.local.PendingMessage) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.Draft.class)) {
            ch_beekeeper_sdk_core_model_local_DraftRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.local.Draft) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Medium.class)) {
            // Medium, MediumVersion, MediumWrapper and MediumProgress are distinct exact matches,
            // so an object of one never reaches another's proxy even though their checks are
            // spread across the chain.
            ch_beekeeper_sdk_core_model_MediumRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Medium) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Comment.class)) {
            ch_beekeeper_sdk_core_model_CommentRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Comment) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageInfo.class)) {
            ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.MessageInfo) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Link.class)) {
            ch_beekeeper_sdk_core_model_LinkRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Link) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MentionDetail.class)) {
            ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.MentionDetail) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.FileAttachment.class)) {
            ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.FileAttachment) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumProgress.class)) {
            ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.MediumProgress) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.User.class)) {
            // User and ConversationMemberUser are matched separately; the ConversationMemberUser
            // check near the top does not capture User instances because it compares for equality.
            ch_beekeeper_sdk_core_model_UserRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.User) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Announcement.class)) {
            ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Announcement) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageReceipt.class)) {
            ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.MessageReceipt) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.VideoPlaybackPosition.class)) {
            ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.VideoPlaybackPosition) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PushNotification.class)) {
            ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.PushNotification) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PostTranslation.class)) {
            ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.PostTranslation) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.TypingNotificationsFeature.class)) {
            // TypingNotificationsFeature and MessageReceiptsFeature are compared one after the
            // other but are unrelated for this method; each call passes the same realm and cache
            // as the others.
            ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.TypingNotificationsFeature) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageReceiptsFeature.class)) {
            ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.MessageReceiptsFeature) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.DropdownOption.class)) {
            ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.DropdownOption) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Stream.class)) {
            ch_beekeeper_sdk_core_model_StreamRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Stream) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ProfileField.class)) {
            ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.ProfileField) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMember.class)) {
            ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.ConversationMember) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Status.class)) {
            ch_beekeeper_sdk_core_model_StatusRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Status) object, cache);
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Notification.class)) {
            // Notification is the last recognised class; an object that reaches the final else has
            // failed every comparison above.
            ch_beekeeper_sdk_core_model_NotificationRealmProxy.insert(realm, (ch.beekeeper.sdk.core.model.Notification) object, cache);
        } else {
            // The helper returns an exception rather than throwing it, which is why it sits inside
            // a throw statement. It is given the resolved clazz, not object.getClass(). Adding a
            // model to the module without a matching branch here makes every insert of that model
            // end at this line.
            throw getMissingProxyClassException(clazz);
        }
    }

}
