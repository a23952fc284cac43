/*
 * Module adapter that Dagger 1 uses in place of reflection on BeekeeperUiModule: it declares which
 * member-injection keys the module covers and registers one ProvidesBinding per @Provides method.
 * When the graph is built, getBindings adds the four bindings under string keys. The linker then
 * calls attach on each one, which requests its dependency by key and may be called again if that
 * dependency is not linked yet. After that, getDependencies reports the dependencies for graph
 * validation, and get() calls the matching module method with the resolved values. The constructor
 * flags and the companion arrays must agree with the @Module annotation: overrides false, complete
 * false, library true, and the same injected classes.
 */
package ch.beekeeper.sdk.ui.dagger

import android.content.Context
import ch.beekeeper.sdk.core.database.RealmTransactionHandler
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager
import ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager
import dagger.internal.Binding
import dagger.internal.BindingsGroup
import dagger.internal.Linker
import dagger.internal.ModuleAdapter
import dagger.internal.ProvidesBinding

// Dagger looks this adapter up by its class name
class `BeekeeperUiModule$$ModuleAdapter` :
    ModuleAdapter<BeekeeperUiModule>(BeekeeperUiModule::class.java, INJECTS, STATIC_INJECTIONS, false, INCLUDES, false, true) {

    /**
     * Called when the graph is assembled, with the module instance passed in or produced by
     * newModule. Each binding keeps that instance so that get() calls the real provider method.
     * The order of the four contributions has no effect, because lookups go by key.
     */
    override fun getBindings(map: BindingsGroup, module: BeekeeperUiModule) {
        // A key is the fully qualified name Dagger derives for an unqualified injected type. If
        // one character differs from the key an injection site asks for, that site finds no
        // binding at all.
        map.contributeProvidesBinding("ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager", ProvidePinLockManagerProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager", ProvideLauncherNotificationBadgeManagerProvidesAdapter(module))
        map.contributeProvidesBinding("ch.beekeeper.sdk.core.database.RealmTransactionHandler", ProvideRealmTransactionHandlerProvidesAdapter(module))
        // Dagger keys box primitives, so an Int result is registered as java.lang.Integer with no
        // qualifier. As a result, any Int or Integer injected without a qualifier anywhere in this
        // graph receives the notification drawable's resource ID.
        map.contributeProvidesBinding("java.lang.Integer", ProvideNotificationIconProvidesAdapter(module))
    }

    /**
     * Used when the graph is given only the module class rather than an instance.
     * BeekeeperUiModule has no state, so a new instance is equivalent.
     */
    override fun newModule(): BeekeeperUiModule = BeekeeperUiModule()

    class ProvidePinLockManagerProvidesAdapter(private val module: BeekeeperUiModule) :
        ProvidesBinding<PinLockManager>("ch.beekeeper.sdk.ui.authentication.pinlock.PinLockManager", true, MODULE, "providePinLockManager") {
        // Set only by a successful attach. Calling get or getDependencies before then throws
        // UninitializedPropertyAccessException.
        private lateinit var preferences: Binding<UserPreferences>

        init {
            // Mirrors library = true on the module. Graph validation therefore does not report
            // this binding as unused when no class injects PinLockManager.
            setLibrary(true)
        }

        // The suppression is needed because requestBinding returns an untyped Binding, and the
        // cast to Binding<UserPreferences> cannot be checked at runtime.
        @Suppress("UNCHECKED_CAST")
        override fun attach(linker: Linker) {
            // requestBinding returns null while the UserPreferences binding is still unlinked. In
            // that case the elvis return leaves the field unset, and the linker calls attach again
            // after linking that dependency. Passing BeekeeperUiModule as the requiring class puts
            // this module's name in the error when no module binds UserPreferences.
            preferences = (linker.requestBinding("ch.beekeeper.sdk.core.preferences.UserPreferences", BeekeeperUiModule::class.java, javaClass.classLoader) ?: return) as Binding<UserPreferences>
        }

        // Only getBindings is filled here. The provider receives its value as a parameter and has
        // no injected fields, so injectMembersBindings stays empty.
        override fun getDependencies(getBindings: MutableSet<Binding<*>?>, injectMembersBindings: MutableSet<Binding<*>?>) {
            // Reporting the single dependency lets whole-graph validation see that PinLockManager
            // needs UserPreferences.
            getBindings.add(preferences)
        }

        // Because the binding is a singleton, the graph caches the first result. preferences.get()
        // and the constructor therefore run once per graph, not once per injection.
        override fun get(): PinLockManager = module.providePinLockManager(preferences.get())
    }

    /**
     * Same singleton pattern as the PinLockManager adapter, here keyed by the fully qualified name
     * of LauncherNotificationBadgeManager.
     */
    class ProvideLauncherNotificationBadgeManagerProvidesAdapter(private val module: BeekeeperUiModule) :
        ProvidesBinding<LauncherNotificationBadgeManager>("ch.beekeeper.sdk.ui.utils.LauncherNotificationBadgeManager", true, MODULE, "provideLauncherNotificationBadgeManager") {
        /**
         * Holds the Context binding after linking. It is uninitialized until attach succeeds.
         */
        private lateinit var context: Binding<Context>

        /**
         * Mirrors library = true, as the other adapters in this file do.
         */
        init {
            // Without this flag, a graph in which nothing injects the badge manager could be
            // reported as having an unused binding.
            setLibrary(true)
        }

        /**
         * The suppression is needed for the unchecked cast from an untyped Binding to
         * Binding<Context>.
         */
        @Suppress("UNCHECKED_CAST")
        override fun attach(linker: Linker) {
            // Requests Context by its class-name key. A null result means the Context binding is
            // not ready yet, and this attach is retried later.
            context = (linker.requestBinding("android.content.Context", BeekeeperUiModule::class.java, javaClass.classLoader) ?: return) as Binding<Context>
        }

        /**
         * Context is the only input, so it is the only binding reported.
         */
        override fun getDependencies(getBindings: MutableSet<Binding<*>?>, injectMembersBindings: MutableSet<Binding<*>?>) {
            // Lets validation confirm that some module in the graph binds Context.
            getBindings.add(context)
        }

        /**
         * Invoked once per graph because the binding is a singleton. The Context resolved at that
         * moment is the one stored in the shared manager.
         */
        override fun get(): LauncherNotificationBadgeManager = module.provideLauncherNotificationBadgeManager(context.get())
    }

    /**
     * The key uses the core package name of RealmTransactionHandler, since keys follow the type's
     * real package rather than this module's package.
     */
    class ProvideRealmTransactionHandlerProvidesAdapter(private val module: BeekeeperUiModule) :
        ProvidesBinding<RealmTransactionHandler>("ch.beekeeper.sdk.core.database.RealmTransactionHandler", true, MODULE, "provideRealmTransactionHandler") {
        /**
         * Filled by attach. Any access before linking completes throws.
         */
        private lateinit var context: Binding<Context>

        /**
         * Mirrors library = true, as the other adapters in this file do.
         */
        init {
            // Prevents an unused-binding report when nothing in the graph asks for
            // RealmTransactionHandler.
            setLibrary(true)
        }

        /**
         * The suppression covers the unchecked cast in attach.
         */
        @Suppress("UNCHECKED_CAST")
        override fun attach(linker: Linker) {
            // This uses the same retry-on-null contract as the other Context request: leaving the
            // field unset makes the linker call attach again.
            context = (linker.requestBinding("android.content.Context", BeekeeperUiModule::class.java, javaClass.classLoader) ?: return) as Binding<Context>
        }

        /**
         * One Context dependency, and no member injection.
         */
        override fun getDependencies(getBindings: MutableSet<Binding<*>?>, injectMembersBindings: MutableSet<Binding<*>?>) {
            // Adds the Context binding for graph validation.
            getBindings.add(context)
        }

        /**
         * Creates the single shared RealmTransactionHandler from the Context resolved when it is
         * first requested.
         */
        override fun get(): RealmTransactionHandler = module.provideRealmTransactionHandler(context.get())
    }

    class ProvideNotificationIconProvidesAdapter(private val module: BeekeeperUiModule) :
        ProvidesBinding<Int>("java.lang.Integer", false, MODULE, "provideNotificationIcon") {

        /**
         * Mirrors library = true, as the other adapters in this file do.
         */
        init {
            // Keeps validation quiet when no class injects the unqualified Integer.
            setLibrary(true)
        }

        /**
         * Returns the drawable resource ID as Int. It is boxed to Integer when passed through the
         * generic Binding.
         */
        override fun get(): Int = module.provideNotificationIcon()
    }

    companion object {
        /**
         * Passed to each binding as its module name, so Dagger's error messages name
         * BeekeeperUiModule.
         */
        private const val MODULE = "ch.beekeeper.sdk.ui.dagger.BeekeeperUiModule"
        /**
         * The "members/" prefix is Dagger 1's key for injecting a class's fields, as opposed to
         * providing it. A nested class appears under its binary name with a dollar sign, escaped
         * in the Kotlin string, as FileDownloadService$FileDownloadMonitor shows. Injecting an
         * instance whose runtime class is absent from this array finds no registered members
         * binding.
         */
        private val INJECTS = arrayOf(
            "members/ch.beekeeper.sdk.core.authentication.AnalyticsService",
            "members/ch.beekeeper.sdk.core.client.v2.interceptors.APIAuthenticationInterceptor",
            "members/ch.beekeeper.sdk.core.client.v2.interceptors.APILatencyTrackerInterceptor",
            "members/ch.beekeeper.sdk.core.database.RealmFactory",
            "members/ch.beekeeper.sdk.core.services.realtime.RealTimePresenceService",
            "members/ch.beekeeper.sdk.core.services.realtime.RealTimeUpdateService",
            "members/ch.beekeeper.sdk.ui.activities.AnnouncementActivity",
            "members/ch.beekeeper.sdk.ui.activities.AttachmentActivity",
            "members/ch.beekeeper.sdk.ui.activities.CommentEditorActivity",
            "members/ch.beekeeper.sdk.ui.activities.ComposerMediumActivity",
            "members/ch.beekeeper.sdk.ui.activities.ConversationActivity",
            "members/ch.beekeeper.sdk.ui.activities.ConversationCreateActivity",
            "members/ch.beekeeper.sdk.ui.activities.ConversationShareActivity",
            "members/ch.beekeeper.sdk.ui.activities.ConversationsArchiveActivity",
            "members/ch.beekeeper.sdk.ui.activities.FileConfirmationActivity",
            "members/ch.beekeeper.sdk.ui.activities.GroupConversationAddUserActivity",
            "members/ch.beekeeper.sdk.ui.activities.GroupConversationCreateActivity",
            "members/ch.beekeeper.sdk.ui.activities.GroupConversationDetailsActivity",
            "members/ch.beekeeper.sdk.ui.activities.HomeActivity",
            "members/ch.beekeeper.sdk.ui.activities.ImagesActivity",
            "members/ch.beekeeper.sdk.ui.activities.InternalBrowserActivity",
            "members/ch.beekeeper.sdk.ui.activities.MessageInfoActivity",
            "members/ch.beekeeper.sdk.ui.activities.MissingProfileActivity",
            "members/ch.beekeeper.sdk.ui.activities.NotificationSettingsActivity",
            "members/ch.beekeeper.sdk.ui.activities.PollEditorActivity",
            "members/ch.beekeeper.sdk.ui.activities.ProfileActivity",
            "members/ch.beekeeper.sdk.ui.activities.ProfileEditorActivity",
            "members/ch.beekeeper.sdk.ui.activities.QrOnboardingActivity",
            "members/ch.beekeeper.sdk.ui.activities.QrReaderActivity",
            "members/ch.beekeeper.sdk.ui.activities.SettingsActivity",
            "members/ch.beekeeper.sdk.ui.activities.StreamCommentLikesActivity",
            "members/ch.beekeeper.sdk.ui.activities.StreamDetailsActivity",
            "members/ch.beekeeper.sdk.ui.activities.StreamFilteredByLabelActivity",
            "members/ch.beekeeper.sdk.ui.activities.StreamPostActivity",
            "members/ch.beekeeper.sdk.ui.activities.StreamPostEditorActivity",
            "members/ch.beekeeper.sdk.ui.activities.StreamPostLikesActivity",
            "members/ch.beekeeper.sdk.ui.activities.StreamSelectorActivity",
            "members/ch.beekeeper.sdk.ui.activities.SupportActivity",
            "members/ch.beekeeper.sdk.ui.activities.UserDirectoryActivity",
            "members/ch.beekeeper.sdk.ui.activities.UserSelectorActivity",
            "members/ch.beekeeper.sdk.ui.activities.VideoActivity",
            "members/ch.beekeeper.sdk.ui.adapters.CommentAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.ConversationAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.EditableLabelAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.LabelSuggestionAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.MessageInfoAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.NotificationAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.PostAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.PostLabelAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.ProfileAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.UserSuggestionAdapter",
            "members/ch.beekeeper.sdk.ui.adapters.messages.MessagesAdapter",
            "members/ch.beekeeper.sdk.ui.addons.inputoptions.InputOptionsSelectAdapter",
            "members/ch.beekeeper.sdk.ui.authentication.AccountManagerHelper",
            "members/ch.beekeeper.sdk.ui.authentication.AuthenticationManager",
            "members/ch.beekeeper.sdk.ui.authentication.AuthenticatorActivity",
            "members/ch.beekeeper.sdk.ui.authentication.LogoutManager",
            "members/ch.beekeeper.sdk.ui.authentication.pinlock.PinLockConfigureActivity",
            "members/ch.beekeeper.sdk.ui.authentication.pinlock.PinLockPromptActivity",
            "members/ch.beekeeper.sdk.ui.controllers.AuthController",
            "members/ch.beekeeper.sdk.ui.controllers.CommentController",
            "members/ch.beekeeper.sdk.ui.controllers.CommentLikesProfileController",
            "members/ch.beekeeper.sdk.ui.controllers.ConfigController",
            "members/ch.beekeeper.sdk.ui.controllers.ConversationController",
            "members/ch.beekeeper.sdk.ui.controllers.FileController",
            "members/ch.beekeeper.sdk.ui.controllers.MessageController",
            "members/ch.beekeeper.sdk.ui.controllers.MessageInfoController",
            "members/ch.beekeeper.sdk.ui.controllers.NavigationExtensionController",
            "members/ch.beekeeper.sdk.ui.controllers.NotificationController",
            "members/ch.beekeeper.sdk.ui.controllers.PostController",
            "members/ch.beekeeper.sdk.ui.controllers.PostDraftController",
            "members/ch.beekeeper.sdk.ui.controllers.PostLikesProfileController",
            "members/ch.beekeeper.sdk.ui.controllers.ProfileController",
            "members/ch.beekeeper.sdk.ui.controllers.StatusController",
            "members/ch.beekeeper.sdk.ui.controllers.StreamController",
            "members/ch.beekeeper.sdk.ui.controllers.SyncController",
            "members/ch.beekeeper.sdk.ui.controllers.TranslationController",
            "members/ch.beekeeper.sdk.ui.controllers.UserController",
            "members/ch.beekeeper.sdk.ui.controllers.VideoController",
            "members/ch.beekeeper.sdk.ui.customviews.AvatarView",
            "members/ch.beekeeper.sdk.ui.customviews.BottomNavigationTab",
            "members/ch.beekeeper.sdk.ui.customviews.ConversationProgressView",
            "members/ch.beekeeper.sdk.ui.customviews.FileAttachmentView",
            "members/ch.beekeeper.sdk.ui.customviews.FileView",
            "members/ch.beekeeper.sdk.ui.customviews.GlideImageView",
            "members/ch.beekeeper.sdk.ui.customviews.IconButton",
            "members/ch.beekeeper.sdk.ui.customviews.InputOptionsButton",
            "members/ch.beekeeper.sdk.ui.customviews.LabelsView",
            "members/ch.beekeeper.sdk.ui.customviews.LinkView",
            "members/ch.beekeeper.sdk.ui.customviews.LoadingButton",
            "members/ch.beekeeper.sdk.ui.customviews.MediumView",
            "members/ch.beekeeper.sdk.ui.customviews.MentionEditText",
            "members/ch.beekeeper.sdk.ui.customviews.PendingPostView",
            "members/ch.beekeeper.sdk.ui.customviews.PinLockView",
            "members/ch.beekeeper.sdk.ui.customviews.PlayButton",
            "members/ch.beekeeper.sdk.ui.customviews.PostGalleryAdapter",
            "members/ch.beekeeper.sdk.ui.customviews.PostLikeButton",
            "members/ch.beekeeper.sdk.ui.customviews.PostPreviewView",
            "members/ch.beekeeper.sdk.ui.customviews.PostView",
            "members/ch.beekeeper.sdk.ui.customviews.ProfileFieldView",
            "members/ch.beekeeper.sdk.ui.customviews.ReceivedMessageBubbleView",
            "members/ch.beekeeper.sdk.ui.customviews.SentMessageBubbleView",
            "members/ch.beekeeper.sdk.ui.customviews.StreamBackgroundImageView",
            "members/ch.beekeeper.sdk.ui.customviews.StreamSelectorIcon",
            "members/ch.beekeeper.sdk.ui.customviews.ThemedCircularProgressBar",
            "members/ch.beekeeper.sdk.ui.customviews.ThemedFloatingActionButton",
            "members/ch.beekeeper.sdk.ui.customviews.ThemedProgressSpinner",
            "members/ch.beekeeper.sdk.ui.customviews.ThemedSearchView",
            "members/ch.beekeeper.sdk.ui.customviews.ThemedSmoothProgressBar",
            "members/ch.beekeeper.sdk.ui.customviews.ThemedTabView",
            "members/ch.beekeeper.sdk.ui.customviews.TypingNotificationsView",
            "members/ch.beekeeper.sdk.ui.customviews.WebView",
            "members/ch.beekeeper.sdk.ui.fragments.CommentEditorFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ComposerMediumFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ConnectivityFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ConversationCreateFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ConversationFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ConversationsArchiveFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ConversationsFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ConversationsInboxFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ConversationsShareFragment",
            "members/ch.beekeeper.sdk.ui.fragments.FileConfirmationFragment",
            "members/ch.beekeeper.sdk.ui.fragments.GroupConversationAddUserFragment",
            "members/ch.beekeeper.sdk.ui.fragments.GroupConversationCreateFragment",
            "members/ch.beekeeper.sdk.ui.fragments.ImageFragment",
            "members/ch.beekeeper.sdk.ui.fragments.InternalBrowserFragment",
            "members/ch.beekeeper.sdk.ui.fragments.MessageInfoFragment",
            "members/ch.beekeeper.sdk.ui.fragments.MoreFragment",
            "members/ch.beekeeper.sdk.ui.fragments.NotificationsFragment",
            "members/ch.beekeeper.sdk.ui.fragments.QrOnboardingFragment",
            "members/ch.beekeeper.sdk.ui.fragments.StreamCommentLikesFragment",
            "members/ch.beekeeper.sdk.ui.fragments.StreamDetailsFragment",
            "members/ch.beekeeper.sdk.ui.fragments.StreamFragment",
            "members/ch.beekeeper.sdk.ui.fragments.StreamPostEditorFragment",
            "members/ch.beekeeper.sdk.ui.fragments.StreamPostLikesFragment",
            "members/ch.beekeeper.sdk.ui.fragments.StreamSelectorFragment",
            "members/ch.beekeeper.sdk.ui.fragments.StreamsFragment",
            "members/ch.beekeeper.sdk.ui.fragments.UserDirectoryFragment",
            "members/ch.beekeeper.sdk.ui.fragments.UserSelectorFragment",
            "members/ch.beekeeper.sdk.ui.fragments.UsersShareFragment",
            "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationAvailabilityChecker",
            "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationDismissReceiver",
            "members/ch.beekeeper.sdk.ui.pushnotifications.PushNotificationPayloadHandler",
            "members/ch.beekeeper.sdk.ui.services.FileDownloadService",
            "members/ch.beekeeper.sdk.ui.services.FileDownloadService\$FileDownloadMonitor",
            "members/ch.beekeeper.sdk.ui.services.MessageSendingService",
            "members/ch.beekeeper.sdk.ui.services.upload.FileUploadService",
            "members/ch.beekeeper.sdk.ui.services.upload.FileUploadManager",
            "members/ch.beekeeper.sdk.ui.urls.StreamUrl",
            "members/ch.beekeeper.sdk.ui.utils.AppUpgradeHandler",
            "members/ch.beekeeper.sdk.ui.utils.DataLoader",
            "members/ch.beekeeper.sdk.ui.utils.FileDownloadUtils",
            "members/ch.beekeeper.sdk.ui.utils.LinkHandler",
            "members/ch.beekeeper.sdk.ui.viewmodels.GroupConversationCreateViewModel",
            "members/ch.beekeeper.sdk.ui.viewmodels.GroupConversationDetailsViewModel",
            "members/ch.beekeeper.sdk.ui.viewmodels.ProfileEditorViewModel"
        )
        /**
         * Empty, so this module asks Dagger to inject no static fields.
         */
        private val STATIC_INJECTIONS = arrayOf<Class<*>>()
        /**
         * Empty, so this module includes no other modules. Bindings such as UserPreferences and
         * Context must come from modules passed to the same graph, which complete = false permits.
         */
        private val INCLUDES = arrayOf<Class<*>>()
    }
}
