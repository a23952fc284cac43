/*
 * Turns a JSON stream into a model object of a class the caller chooses. It tests the requested
 * class against each of the 56 model classes this module knows, then hands the realm and reader to
 * that class's proxy. The single override runs checkClass first, then walks an if-else chain where
 * the first exact match returns the proxy's result cast back to the requested type. No state is
 * kept between calls, and the realm and reader are passed straight through. A class with no branch
 * ends in the exception obtained from getMissingProxyClassException.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.RealmProxyMediator;

/*
 * Creates model objects from a JSON stream by dispatching on the requested class to the
 * matching proxy.
 */
@io.realm.annotations.RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Builds one object of type clazz from the JSON at the reader's current position. The method
     * reads nothing from the reader itself; the chosen proxy decides how much of the stream it
     * consumes and how the result relates to realm. Any IOException raised by a proxy propagates
     * unchanged because nothing here catches it.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws java.io.IOException {
        // Runs before any branch, so whatever checkClass verifies about clazz is settled before
        // the reader is touched; moving it below the chain would let a proxy consume JSON first.
        checkClass(clazz);

        // Class.equals compares the exact class, so a subclass of a listed model, or the proxy
        // class itself, fails every branch and reaches the exception at the end. Each class
        // appears in only one branch, so the order of the branches never changes which proxy runs,
        // only how many comparisons happen before it.
        if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMemberUser.class)) {
            // Class.cast hands back the proxy's result typed as E without an unchecked warning; it
            // throws ClassCastException for a non-null result that is not an E and lets null
            // through.
            return clazz.cast(ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ClientConfig.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumVersion.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Sync.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_SyncRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Message.class)) {
            // For Message.class the first four comparisons fail and this fifth one matches, so
            // later branches such as the one for MessageInfo are never evaluated.
            return clazz.cast(ch_beekeeper_sdk_core_model_MessageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.LanguageInformation.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ChannelCredentials.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Profile.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_ProfileRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationFeatures.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PollOption.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_PollOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.CommentTranslation.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Post.class)) {
            // Post.class matches here on the twelfth comparison; PostDraft and PostTranslation are
            // separate classes with their own branches further down, so exact matching keeps each
            // one on its own proxy.
            return clazz.cast(ch_beekeeper_sdk_core_model_PostRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Update.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_UpdateRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.NavigationExtension.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction.class)) {
            // Classes from the addons.actions, addons, chatmarkers and local packages sit in the
            // same chain, and the fully qualified name in each condition is what tells them apart.
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.InputOptionsOption.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.AddonWrapper.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.DisableInputAddon.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.TextOverrideAddon.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.InputOptionsAddon.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.ProgressAddon.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PostDraft.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_PostDraftRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Conversation.class)) {
            // Conversation is tested after ConversationMemberUser and ConversationFeatures and
            // before ConversationMember; because matching is exact, each of these still reaches
            // only its own proxy.
            return clazz.cast(ch_beekeeper_sdk_core_model_ConversationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.StreamSelf.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.FileDownload.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.RealmString.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.MediumWrapper.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.FileUpload.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.PendingMessage.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.Draft.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_local_DraftRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Medium.class)) {
            // Medium is checked after MediumVersion and MediumWrapper but before MediumProgress;
            // none of those earlier tests can capture Medium.class, since each compares one exact
            // class.
            return clazz.cast(ch_beekeeper_sdk_core_model_MediumRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Comment.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_CommentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageInfo.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Link.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_LinkRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MentionDetail.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.FileAttachment.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumProgress.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.User.class)) {
            // User.class takes 43 comparisons to reach; ConversationMemberUser, which matched on
            // the very first comparison, is a different class and does not intercept it.
            return clazz.cast(ch_beekeeper_sdk_core_model_UserRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Announcement.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageReceipt.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.VideoPlaybackPosition.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PushNotification.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PostTranslation.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.TypingNotificationsFeature.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageReceiptsFeature.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.DropdownOption.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Stream.class)) {
            // Stream.class is reached only after StreamSelf was tested much earlier; that earlier
            // test cannot capture Stream because equals compares the exact class.
            return clazz.cast(ch_beekeeper_sdk_core_model_StreamRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ProfileField.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMember.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Status.class)) {
            return clazz.cast(ch_beekeeper_sdk_core_model_StatusRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Notification.class)) {
            // Notification is the last known class and costs 56 comparisons, the most of any
            // branch; PushNotification was already ruled out by its own earlier test.
            return clazz.cast(ch_beekeeper_sdk_core_model_NotificationRealmProxy.createUsingJsonStream(realm, reader));
        } else {
            // Reached for any class without a branch, including subclasses of a listed model. The
            // exception returned by getMissingProxyClassException is thrown here, so no object is
            // created and this method has not read from the reader.
            throw getMissingProxyClassException(clazz);
        }
    }

}
