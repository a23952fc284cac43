/*
 * Builds one Retrofit instance on first use and hands out typed API service interfaces created
 * from it. The injected context goes to the authentication and latency-tracking interceptors, and
 * the injected configuration decides whether debugging is turned on. Both fields must be injected
 * before any service property is read, because reading one triggers the lazy Retrofit setup. Each
 * service property calls Retrofit's create again on every access, so callers get new proxies that
 * share the same client, base URL and Gson converter.
 */
package ch.beekeeper.sdk.core.client.v2

import android.content.Context
import ch.beekeeper.sdk.core.client.v2.interceptors.APIAuthenticationInterceptor
import ch.beekeeper.sdk.core.client.v2.interceptors.APILatencyTrackerInterceptor
import ch.beekeeper.sdk.core.client.v2.services.AuthService
import ch.beekeeper.sdk.core.client.v2.services.CommentService
import ch.beekeeper.sdk.core.client.v2.services.ConfigService
import ch.beekeeper.sdk.core.client.v2.services.ConversationService
import ch.beekeeper.sdk.core.client.v2.services.FileService
import ch.beekeeper.sdk.core.client.v2.services.LoginMigrationService
import ch.beekeeper.sdk.core.client.v2.services.MessageService
import ch.beekeeper.sdk.core.client.v2.services.NavigationExtensionService
import ch.beekeeper.sdk.core.client.v2.services.NotificationService
import ch.beekeeper.sdk.core.client.v2.services.PostService
import ch.beekeeper.sdk.core.client.v2.services.ProfileService
import ch.beekeeper.sdk.core.client.v2.services.PushNotificationService
import ch.beekeeper.sdk.core.client.v2.services.StatusService
import ch.beekeeper.sdk.core.client.v2.services.StreamService
import ch.beekeeper.sdk.core.client.v2.services.SyncService
import ch.beekeeper.sdk.core.client.v2.services.TranslationService
import ch.beekeeper.sdk.core.client.v2.services.UserService
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.network.NetworkClientBuilder
import ch.beekeeper.sdk.core.utils.BeekeeperUrls
import ch.beekeeper.sdk.core.utils.gson.GsonUtil
import javax.inject.Inject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Only code in this module can construct it; the inject adapter creates instances and then fills
 * the two lateinit fields.
 */
class BeekeeperClient internal constructor() {
    /**
     * Read only inside the lazy Retrofit setup to decide on debugging; reading it before injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var configuration: BeekeeperConfig

    @Inject
    lateinit var context: Context

    /**
     * Evaluated once, on the first service access, and synchronized by Kotlin's default lazy mode;
     * the base URL from BeekeeperUrls is captured at that moment, so later changes to it don't
     * reach this client.
     */
    private val retrofit by lazy {
        var builder = NetworkClientBuilder()
                .addInterceptor(APIAuthenticationInterceptor(context))
                .addInterceptor(APILatencyTrackerInterceptor(context))
            if (configuration.isDebug) {
                // The builder's return value is kept, so debugging is added to the same chain that
                // already carries both interceptors.
                builder = builder.withDebugging()
            }
        val client = builder.build()

        Retrofit.Builder()
                .baseUrl(BeekeeperUrls.getApiBaseUrl().toString())
                .addConverterFactory(GsonConverterFactory.create(GsonUtil.gson))
                .client(client)
                .build()
    }

    /**
     * Not cached: every read builds a new service proxy from the shared Retrofit instance.
     */
    internal val streams: StreamService
        get() {
            return getService(StreamService::class.java)
        }

    internal val posts: PostService
        get() {
            return getService(PostService::class.java)
        }

    internal val comments: CommentService
        get() {
            return getService(CommentService::class.java)
        }

    internal val conversations: ConversationService
        get() {
            return getService(ConversationService::class.java)
        }

    internal val messages: MessageService
        get() {
            return getService(MessageService::class.java)
        }

    internal val files: FileService
        get() {
            return getService(FileService::class.java)
        }

    internal val profiles: ProfileService
        get() {
            return getService(ProfileService::class.java)
        }

    internal val users: UserService
        get() {
            return getService(UserService::class.java)
        }

    internal val auth: AuthService
        get() {
            return getService(AuthService::class.java)
        }

    internal val config: ConfigService
        get() {
            return getService(ConfigService::class.java)
        }

    internal val notifications: NotificationService
        get() {
            return getService(NotificationService::class.java)
        }

    internal val status: StatusService
        get() {
            return getService(StatusService::class.java)
        }

    internal val sync: SyncService
        get() {
            return getService(SyncService::class.java)
        }

    internal val pushNotifications: PushNotificationService
        get() {
            return getService(PushNotificationService::class.java)
        }

    internal val extensions: NavigationExtensionService
        get() {
            return getService(NavigationExtensionService::class.java)
        }

    internal val translations: TranslationService
        get() {
            return getService(TranslationService::class.java)
        }

    internal val loginMigration: LoginMigrationService
        get() {
            return getService(LoginMigrationService::class.java)
        }

    /**
     * Shared by all service properties; the first call runs the lazy Retrofit construction above.
     */
    private fun <T> getService(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

}
