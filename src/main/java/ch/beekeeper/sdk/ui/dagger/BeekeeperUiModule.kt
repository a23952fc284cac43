/*
 * Declares the Dagger 1 module for the UI layer: the annotation names every class whose members
 * the object graph may inject, and the class body supplies four bindings. At runtime Dagger does
 * not call these methods directly but goes through `BeekeeperUiModule$$ModuleAdapter` in the same
 * package, which registers one provider per method and passes each method name as a string. Three
 * of the providers are flagged as singletons, so the graph builds each of those objects once and
 * hands the same instance to every class that injects it. Parameters such as UserPreferences and
 * Context are not bound here and must be bound by another module in the same graph. The injects
 * list here and the adapter's INJECTS array describe the same set of classes, so a class added to
 * one must be added to the other.
 */
package ch.beekeeper.sdk.ui.dagger

import android.content.Context
import ch.beekeeper.sdk.core.authentication.AnalyticsService
import ch.beekeeper.sdk.core.client.v2.interceptors.APIAuthenticationInterceptor
import ch.beekeeper.sdk.core.client.v2.interceptors.APILatencyTrackerInterceptor
import ch.beekeeper.sdk.core.database.RealmFactory
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.services.realtime.RealTimePresenceService
import ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateService
import ch.beekeeper.sdk.ui.R
import ch.beekeeper.sdk.ui.activities.AnnouncementActivity
import ch.beekeeper.sdk.ui.activities.AttachmentActivity
import ch.beekeeper.sdk.ui.activities.CommentEditorActivity
import ch.beekeeper.sdk.ui.activities.ComposerMediumActivity
import ch.beekeeper.sdk.ui.activities.ConversationActivity
import ch.beekeeper.sdk.ui.activities.ConversationCreateActivity
import ch.beekeeper.sdk.ui.activities.ConversationShareActivity
import ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity
import ch.beekeeper.sdk.ui.activities.FileConfirmationActivity
import ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity
import ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity
import ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity
import ch.beekeeper.sdk.ui.activities.HomeActivity
import ch.beekeeper.sdk.ui.activities.ImagesActivity
import ch.beekeeper.sdk.ui.activities.InternalBrowserActivity
import ch.beekeeper.sdk.ui.activities.MessageInfoActivity
import ch.beekeeper.sdk.ui.activities.MissingProfileActivity
import ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity
import ch.beekeeper.sdk.ui.activities.PollEditorActivity
import ch.beekeeper.sdk.ui.activities.ProfileActivity
import ch.beekeeper.sdk.ui.activities.ProfileEditorActivity
import ch.beekeeper.sdk.ui.activities.QrOnboardingActivity
import ch.beekeeper.sdk.ui.activities.QrReaderActivity
import ch.beekeeper.sdk.ui.activities.SettingsActivity
import ch.beekeeper.sdk.ui.activities.StreamCommentLikesActivity
import ch.beekeeper.sdk.ui.activities.StreamDetailsActivity
import ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity
import ch.beekeeper.sdk.ui.activities.StreamPostActivity
import ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity
import ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity
import ch.beekeeper.sdk.ui.activities.StreamSelectorActivity
import ch.beekeeper.sdk.ui.activities.SupportActivity
import ch.beekeeper.sdk.ui.activities.UserDirectoryActivity
import ch.beekeeper.sdk.ui.activities.UserSelectorActivity
import ch.beekeeper.sdk.ui.activities.VideoActivity
import ch.beekeeper.sdk.ui.adapters.CommentAdapter
import ch.beekeeper.sdk.ui.adapters.ConversationAdapter
import ch.beekeeper.sdk.ui.adapters.EditableLabelAdapter
import ch.beekeeper.sdk.ui.adapters.LabelSuggestionAdapter
import ch.beekeeper.sdk.ui.adapters.MessageInfoAdapter
import ch.beekeeper.sdk.ui.adapters.NotificationAdapter
import ch.beekeeper.sdk.ui.adapters.PostAdapter
import ch.beekeeper.sdk.ui.adapters.PostLabelAdapter
import ch.beekeeper.sdk.ui.adapters.ProfileAdapter
import ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter
import ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter
import ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsSelectAdapter
import ch.beekeeper.sdk.ui.authentication.AccountManagerHelper
import ch.beekeeper.sdk.ui.authentication.AuthenticationManager
import ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity
import ch.beekeeper.sdk.ui.authentication.LogoutManager
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockConfigureActivity
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockPromptActivity
import ch.beekeeper.sdk.ui.controllers.AuthController
import ch.beekeeper.sdk.ui.controllers.CommentController
import ch.beekeeper.sdk.ui.controllers.CommentLikesProfileController
import ch.beekeeper.sdk.ui.controllers.ConfigController
import ch.beekeeper.sdk.ui.controllers.ConversationController
import ch.beekeeper.sdk.ui.controllers.FileController
import ch.beekeeper.sdk.ui.controllers.MessageController
import ch.beekeeper.sdk.ui.controllers.MessageInfoController
import ch.beekeeper.sdk.ui.controllers.NavigationExtensionController
import ch.beekeeper.sdk.ui.controllers.NotificationController
import ch.beekeeper.sdk.ui.controllers.PostController
import ch.beekeeper.sdk.ui.controllers.PostDraftController
import ch.beekeeper.sdk.ui.controllers.PostLikesProfileController
import ch.beekeeper.sdk.ui.controllers.ProfileController
import ch.beekeeper.sdk.ui.controllers.StatusController
import ch.beekeeper.sdk.ui.controllers.StreamController
import ch.beekeeper.sdk.ui.controllers.SyncController
import ch.beekeeper.sdk.ui.controllers.TranslationController
import ch.beekeeper.sdk.ui.controllers.UserController
import ch.beekeeper.sdk.ui.controllers.VideoController
import ch.beekeeper.sdk.ui.customviews.AvatarView
import ch.beekeeper.sdk.ui.customviews.BottomNavigationTab
import ch.beekeeper.sdk.ui.customviews.ConversationProgressView
import ch.beekeeper.sdk.ui.customviews.FileAttachmentView
import ch.beekeeper.sdk.ui.customviews.FileView
import ch.beekeeper.sdk.ui.customviews.GlideImageView
import ch.beekeeper.sdk.ui.customviews.IconButton
import ch.beekeeper.sdk.ui.customviews.InputOptionsButton
import ch.beekeeper.sdk.ui.customviews.LabelsView
import ch.beekeeper.sdk.ui.customviews.LinkView
import ch.beekeeper.sdk.ui.customviews.LoadingButton
import ch.beekeeper.sdk.ui.customviews.MediumView
import ch.beekeeper.sdk.ui.customviews.MentionEditText
import ch.beekeeper.sdk.ui.customviews.PendingPostView
import ch.beekeeper.sdk.ui.customviews.PinLockView
import ch.beekeeper.sdk.ui.customviews.PlayButton
import ch.beekeeper.sdk.ui.customviews.PostGalleryAdapter
import ch.beekeeper.sdk.ui.customviews.PostLikeButton
import ch.beekeeper.sdk.ui.customviews.PostPreviewView
import ch.beekeeper.sdk.ui.customviews.PostView
import ch.beekeeper.sdk.ui.customviews.ProfileFieldView
import ch.beekeeper.sdk.ui.customviews.ReceivedMessageBubbleView
import ch.beekeeper.sdk.ui.customviews.SentMessageBubbleView
import ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView
import ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon
import ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar
import ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton
import ch.beekeeper.sdk.ui.customviews.ThemedProgressSpinner
import ch.beekeeper.sdk.ui.customviews.ThemedSearchView
import ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar
import ch.beekeeper.sdk.ui.customviews.ThemedTabView
import ch.beekeeper.sdk.ui.customviews.TypingNotificationsView
import ch.beekeeper.sdk.ui.customviews.WebView
import ch.beekeeper.sdk.ui.fragments.CommentEditorFragment
import ch.beekeeper.sdk.ui.fragments.ComposerMediumFragment
import ch.beekeeper.sdk.ui.fragments.ConnectivityFragment
import ch.beekeeper.sdk.ui.fragments.ConversationCreateFragment
import ch.beekeeper.sdk.ui.fragments.ConversationFragment
import ch.beekeeper.sdk.ui.fragments.ConversationsArchiveFragment
import ch.beekeeper.sdk.ui.fragments.ConversationsFragment
import ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment
import ch.beekeeper.sdk.ui.fragments.ConversationsShareFragment
import ch.beekeeper.sdk.ui.fragments.FileConfirmationFragment
import ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment
import ch.beekeeper.sdk.ui.fragments.GroupConversationCreateFragment
import ch.beekeeper.sdk.ui.fragments.ImageFragment
import ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment
import ch.beekeeper.sdk.ui.fragments.MessageInfoFragment
import ch.beekeeper.sdk.ui.fragments.MoreFragment
import ch.beekeeper.sdk.ui.fragments.NotificationsFragment
import ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment
import ch.beekeeper.sdk.ui.fragments.StreamCommentLikesFragment
import ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment
import ch.beekeeper.sdk.ui.fragments.StreamFragment
import ch.beekeeper.sdk.ui.fragments.StreamPostEditorFragment
import ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment
import ch.beekeeper.sdk.ui.fragments.StreamSelectorFragment
import ch.beekeeper.sdk.ui.fragments.StreamsFragment
import ch.beekeeper.sdk.ui.fragments.UserDirectoryFragment
import ch.beekeeper.sdk.ui.fragments.UserSelectorFragment
import ch.beekeeper.sdk.ui.fragments.UsersShareFragment
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationAvailabilityChecker
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationPayloadHandler
import ch.beekeeper.sdk.ui.services.FileDownloadService
import ch.beekeeper.sdk.ui.services.MessageSendingService
import ch.beekeeper.sdk.ui.services.upload.FileUploadService
import ch.beekeeper.sdk.ui.services.upload.FileUploadManager
import ch.beekeeper.sdk.ui.urls.StreamUrl
import ch.beekeeper.sdk.ui.utils.AppUpgradeHandler
import ch.beekeeper.sdk.ui.utils.DataLoader
import ch.beekeeper.sdk.ui.utils.FileDownloadUtils
import ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager
import ch.beekeeper.sdk.ui.utils.LinkHandler
import ch.beekeeper.sdk.ui.viewmodels.GroupConversationCreateViewModel
import ch.beekeeper.sdk.ui.viewmodels.GroupConversationDetailsViewModel
import ch.beekeeper.sdk.ui.viewmodels.ProfileEditorViewModel
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

/**
 * The UI's dependencies. Every class that injects itself is listed in injects under its runtime
 * class, as Dagger looks it up that way. complete = false lets it use the core module's bindings.
 */
@Module(
    injects = [
        AnalyticsService::class,
        APIAuthenticationInterceptor::class,
        APILatencyTrackerInterceptor::class,
        RealmFactory::class,
        RealTimePresenceService::class,
        RealTimeUpdateService::class,
        AnnouncementActivity::class,
        AttachmentActivity::class,
        CommentEditorActivity::class,
        ComposerMediumActivity::class,
        ConversationActivity::class,
        ConversationCreateActivity::class,
        ConversationShareActivity::class,
        ConversationsArchiveActivity::class,
        FileConfirmationActivity::class,
        GroupConversationAddUserActivity::class,
        GroupConversationCreateActivity::class,
        GroupConversationDetailsActivity::class,
        HomeActivity::class,
        ImagesActivity::class,
        InternalBrowserActivity::class,
        MessageInfoActivity::class,
        MissingProfileActivity::class,
        NotificationSettingsActivity::class,
        PollEditorActivity::class,
        ProfileActivity::class,
        ProfileEditorActivity::class,
        QrOnboardingActivity::class,
        QrReaderActivity::class,
        SettingsActivity::class,
        StreamCommentLikesActivity::class,
        StreamDetailsActivity::class,
        StreamFilteredByLabelActivity::class,
        StreamPostActivity::class,
        StreamPostEditorActivity::class,
        StreamPostLikesActivity::class,
        StreamSelectorActivity::class,
        SupportActivity::class,
        UserDirectoryActivity::class,
        UserSelectorActivity::class,
        VideoActivity::class,
        CommentAdapter::class,
        ConversationAdapter::class,
        EditableLabelAdapter::class,
        LabelSuggestionAdapter::class,
        MessageInfoAdapter::class,
        NotificationAdapter::class,
        PostAdapter::class,
        PostLabelAdapter::class,
        ProfileAdapter::class,
        UserSuggestionAdapter::class,
        MessagesAdapter::class,
        InputOptionsSelectAdapter::class,
        AccountManagerHelper::class,
        AuthenticationManager::class,
        AuthenticatorActivity::class,
        LogoutManager::class,
        PinLockConfigureActivity::class,
        PinLockPromptActivity::class,
        AuthController::class,
        CommentController::class,
        CommentLikesProfileController::class,
        ConfigController::class,
        ConversationController::class,
        FileController::class,
        MessageController::class,
        MessageInfoController::class,
        NavigationExtensionController::class,
        NotificationController::class,
        PostController::class,
        PostDraftController::class,
        PostLikesProfileController::class,
        ProfileController::class,
        StatusController::class,
        StreamController::class,
        SyncController::class,
        TranslationController::class,
        UserController::class,
        VideoController::class,
        AvatarView::class,
        BottomNavigationTab::class,
        ConversationProgressView::class,
        FileAttachmentView::class,
        FileView::class,
        GlideImageView::class,
        IconButton::class,
        InputOptionsButton::class,
        LabelsView::class,
        LinkView::class,
        LoadingButton::class,
        MediumView::class,
        MentionEditText::class,
        PendingPostView::class,
        PinLockView::class,
        PlayButton::class,
        PostGalleryAdapter::class,
        PostLikeButton::class,
        PostPreviewView::class,
        PostView::class,
        ProfileFieldView::class,
        ReceivedMessageBubbleView::class,
        SentMessageBubbleView::class,
        StreamBackgroundImageView::class,
        StreamSelectorIcon::class,
        ThemedCircularProgressBar::class,
        ThemedFloatingActionButton::class,
        ThemedProgressSpinner::class,
        ThemedSearchView::class,
        ThemedSmoothProgressBar::class,
        ThemedTabView::class,
        TypingNotificationsView::class,
        WebView::class,
        CommentEditorFragment::class,
        ComposerMediumFragment::class,
        ConnectivityFragment::class,
        ConversationCreateFragment::class,
        ConversationFragment::class,
        ConversationsArchiveFragment::class,
        ConversationsFragment::class,
        ConversationsInboxFragment::class,
        ConversationsShareFragment::class,
        FileConfirmationFragment::class,
        GroupConversationAddUserFragment::class,
        GroupConversationCreateFragment::class,
        ImageFragment::class,
        InternalBrowserFragment::class,
        MessageInfoFragment::class,
        MoreFragment::class,
        NotificationsFragment::class,
        QrOnboardingFragment::class,
        StreamCommentLikesFragment::class,
        StreamDetailsFragment::class,
        StreamFragment::class,
        StreamPostEditorFragment::class,
        StreamPostLikesFragment::class,
        StreamSelectorFragment::class,
        StreamsFragment::class,
        UserDirectoryFragment::class,
        UserSelectorFragment::class,
        UsersShareFragment::class,
        PushNotificationAvailabilityChecker::class,
        PushNotificationDismissReceiver::class,
        PushNotificationPayloadHandler::class,
        FileDownloadService::class,
        FileDownloadService.FileDownloadMonitor::class,
        MessageSendingService::class,
        FileUploadService::class,
        FileUploadManager::class,
        StreamUrl::class,
        AppUpgradeHandler::class,
        DataLoader::class,
        FileDownloadUtils::class,
        LinkHandler::class,
        GroupConversationCreateViewModel::class,
        GroupConversationDetailsViewModel::class,
        ProfileEditorViewModel::class
    ],
    library = true,
    complete = false
)
/**
 * Holds no fields, so any instance behaves like any other, which lets the adapter's newModule
 * build a fresh one. Each method is a plain factory, and its parameters become the dependency keys
 * the adapter requests from the linker.
 */
class BeekeeperUiModule {

    // UserPreferences is resolved from another module in the graph. Because of @Singleton, every
    // class that injects PinLockManager shares one instance, built from whichever UserPreferences
    // the graph held the first time it was requested.
    @Provides
    @Singleton
    fun providePinLockManager(preferences: UserPreferences): PinLockManager = PinLockManager(preferences)

    // Context is also bound outside this module. As a singleton, one
    // LauncherNotificationBadgeManager is shared by all its injectees for the lifetime of the
    // graph.
    @Provides
    @Singleton
    fun provideLauncherNotificationBadgeManager(context: Context): LauncherNotificationBadgeManager =
        LauncherNotificationBadgeManager(context)

    // RealmTransactionHandler lives in the core package but is bound here. This makes the UI
    // module the place where its single per-graph instance is created from the injected Context.
    @Provides
    @Singleton
    fun provideRealmTransactionHandler(context: Context): RealmTransactionHandler = RealmTransactionHandler(context)

    /**
     * The small icon of push notifications.
     */
    @Provides
    fun provideNotificationIcon(): Int = R.drawable.beekeeper_ic_notification_small
}
