/*
 * Makes a standalone copy of a managed Realm object by working out which core model class it
 * belongs to and passing it to that class's proxy. It also reports a fixed flag to the Realm
 * runtime. The only state involved is the copy cache the caller supplies, which goes unchanged to
 * the chosen proxy, so one copy operation shares a single cache across the object graph. Dispatch
 * is one chain of exact class comparisons. A model class with no branch here ends in the
 * missing-proxy exception instead of being copied.
 */
package io.realm;

import io.realm.annotations.RealmModule;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import java.util.Map;

/**
 * The annotation marks this mediator as a Realm module, and the base mediator type supplies the
 * missing-proxy exception helper used below. The class has no access modifier, so only code in the
 * io.realm package can refer to it.
 */
@RealmModule
class BeekeeperCoreRealmModuleMediator extends RealmProxyMediator {

    /**
     * Returns an unmanaged copy of realmObject, built by the proxy of its model class; maxDepth
     * bounds how many levels of linked objects are copied. A null realmObject fails with a
     * NullPointerException at getClass() before any branch runs. Only the object's direct
     * superclass is looked up. So an instance whose own class is a model class, rather than a
     * proxy of it, is looked up by that class's parent and reaches the exception branch unless the
     * parent happens to be listed.
     */
    @Override
    @SuppressWarnings("cast")
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // Managed objects are proxy subclasses, so the model class is the superclass.
        Class<?> clazz = realmObject.getClass().getSuperclass();
        // The test is exact class equality, not instanceof, so each model class matches only its
        // own branch and the order of the branches carries no meaning. For example, a
        // ConversationMemberUser object can never be routed to the ConversationMember branch
        // further down, whatever the relation between the two classes.
        if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMemberUser.class)) {
            // Passing 0 as the current depth makes the object itself level 0, and maxDepth is
            // measured from there. With maxDepth 2 the copy reaches this object, the objects it
            // links to (level 1) and their links (level 2). clazz.cast checks at run time that the
            // proxy returned an instance of the model class before the unchecked cast to E, which
            // the cast warning suppression covers.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationMemberUserRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.ConversationMemberUser) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ClientConfig.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ClientConfigRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.ClientConfig) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumVersion.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MediumVersionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.MediumVersion) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Sync.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_SyncRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Sync) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Message.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Message) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.LanguageInformation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_LanguageInformationRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.LanguageInformation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ChannelCredentials.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ChannelCredentialsRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.ChannelCredentials) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Profile.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ProfileRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Profile) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationFeatures.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationFeaturesRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.ConversationFeatures) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PollOption.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PollOptionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.PollOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.CommentTranslation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_CommentTranslationRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.CommentTranslation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Post.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PostRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Post) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Update.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_UpdateRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Update) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.NavigationExtension.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_NavigationExtensionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.NavigationExtension) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction.class)) {
            // Classes from the addons and actions subpackages are dispatched exactly like the
            // top-level model classes. The package is part of the compared class, so two models
            // with the same simple name in different packages would still reach different proxies.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_SendMessageActionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.actions.SendMessageAction) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_ActionWrapperRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.actions.ActionWrapper) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_actions_ArchiveConversationActionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.actions.ArchiveConversationAction) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_HighlightLastMessageAddonRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.HighlightLastMessageAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.InputOptionsOption.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_InputOptionsOptionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.InputOptionsOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.AddonWrapper.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_AddonWrapperRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.AddonWrapper) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.DisableInputAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_DisableInputAddonRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.DisableInputAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.TextOverrideAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_TextOverrideAddonRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.TextOverrideAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.InputOptionsAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_InputOptionsAddonRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.InputOptionsAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.ProgressAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_ProgressAddonRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.ProgressAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_addons_AwaitIncomingMessageAddonRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.addons.AwaitIncomingMessageAddon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_chatmarkers_ChatMarkerRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.chatmarkers.ChatMarker) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PostDraft.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PostDraftRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.PostDraft) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Conversation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Conversation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.StreamSelf.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_StreamSelfRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.StreamSelf) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.FileDownload.class)) {
            // The local subpackage classes sit in the same chain, and nothing in this method
            // treats them differently from the other model classes. Their copies follow the same
            // depth and cache rules.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_FileDownloadRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.local.FileDownload) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.RealmString.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_RealmStringRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.local.RealmString) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.MediumWrapper.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_MediumWrapperRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.local.MediumWrapper) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.FileUpload.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_FileUploadRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.local.FileUpload) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.PendingMessage.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_PendingMessageRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.local.PendingMessage) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.local.Draft.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_local_DraftRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.local.Draft) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Medium.class)) {
            // Medium, MediumVersion, MediumWrapper and MediumProgress are separate entries, each
            // matched by its own exact class. A shared name prefix has no effect on which proxy is
            // chosen.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MediumRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Medium) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Comment.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_CommentRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Comment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageInfo.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageInfoRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.MessageInfo) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Link.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_LinkRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Link) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MentionDetail.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MentionDetailRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.MentionDetail) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.FileAttachment.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_FileAttachmentRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.FileAttachment) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MediumProgress.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MediumProgressRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.MediumProgress) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.User.class)) {
            // The argument handed to each proxy is realmObject cast to the model type. This cast
            // always succeeds here because the branch was chosen from realmObject's own
            // superclass, and a class is always an instance of its superclass.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_UserRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.User) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Announcement.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_AnnouncementRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Announcement) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageReceipt.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageReceiptRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.MessageReceipt) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.VideoPlaybackPosition.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_VideoPlaybackPositionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.VideoPlaybackPosition) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PushNotification.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PushNotificationRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.PushNotification) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.PostTranslation.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_PostTranslationRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.PostTranslation) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.TypingNotificationsFeature.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_TypingNotificationsFeatureRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.TypingNotificationsFeature) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.MessageReceiptsFeature.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_MessageReceiptsFeatureRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.MessageReceiptsFeature) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.DropdownOption.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_DropdownOptionRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.DropdownOption) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Stream.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_StreamRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Stream) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ProfileField.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ProfileFieldRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.ProfileField) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.ConversationMember.class)) {
            // Reached only when the superclass is exactly ConversationMember. The proxy call and
            // the clazz.cast are both tied to that class, so a mismatch between a branch's test
            // and its proxy would surface here as a ClassCastException rather than a wrong object.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_ConversationMemberRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.ConversationMember) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Status.class)) {
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_StatusRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Status) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(ch.beekeeper.sdk.core.model.Notification.class)) {
            // This is the last of the 56 listed classes. An object matching none of them falls
            // through to the else branch only after every equality check has run, so lookup cost
            // grows with a class's position in the chain.
            return (E) clazz.cast(ch_beekeeper_sdk_core_model_NotificationRealmProxy.createDetachedCopy((ch.beekeeper.sdk.core.model.Notification) realmObject, 0, maxDepth, cache));
        } else {
            // The helper builds the exception and this line throws it, so an unsupported class
            // fails with that exception instead of returning a value. No proxy is called on this
            // path, so cache is left untouched.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Returns a fixed true with no check of its own. Whatever reads this flag from the module sees
     * the same answer for every class listed above, regardless of the object being copied or any
     * other state.
     */
    @Override
    public boolean transformerApplied() {
        return true;
    }
}
