/*
 * Sets up the application at startup: it injects its dependencies through the Dagger object graph,
 * then configures SDK services from values read out of AppConfiguration. onCreate runs
 * super.onCreate, then inject(this), then a fixed sequence of setup methods. Each setup step reads
 * lateinit fields, so injection has to come first. The isDebug flag chooses analytics, logging and
 * network behaviour, and also switches on debug-only tools as the last step.
 */
package ch.beekeeper.app

import android.content.Context
import android.net.Uri
import android.webkit.WebView

import androidx.lifecycle.ProcessLifecycleOwner

import ch.beekeeper.sdk.core.analytics.Analytics
import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.config.BeekeeperConfig
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.network.NetworkClientBuilder
import ch.beekeeper.sdk.core.preferences.UserPreferences
import ch.beekeeper.sdk.core.utils.InstallUtil
import ch.beekeeper.sdk.core.utils.lifecycle.AppLifecycleObserver
import ch.beekeeper.sdk.ui.dagger.BeekeeperUiApplication
import ch.beekeeper.sdk.ui.pushnotifications.PushNotificationChannels
import ch.beekeeper.sdk.ui.services.FileDownloadService
import ch.beekeeper.sdk.ui.services.MessageSendingService
import ch.beekeeper.sdk.ui.utils.LanguageUtils
import ch.beekeeper.sdk.ui.utils.zendesk.ZendeskUtils

import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.facebook.stetho.Stetho

import java.io.InputStream

import javax.inject.Inject

import net.gotev.uploadservice.UploadService
import net.gotev.uploadservice.okhttp.OkHttpStack

class BeekeeperApplication : BeekeeperUiApplication() {

    private val context: Context = this

    /**
     * Built lazily so packageName and resources are read only after the base context is attached,
     * not while the Application object is being constructed; first use is in setupConfig.
     */
    private val appConfig: AppConfiguration by lazy { AppConfiguration(context, packageName) }

    @Inject lateinit var appLifecycleObserver: AppLifecycleObserver

    @Inject lateinit var config: BeekeeperConfig

    @Inject lateinit var credentials: BeekeeperCredentials

    @Inject lateinit var preferences: UserPreferences

    @Inject lateinit var analytics: Analytics

    override val modules: List<Any>
        get() {
            // Appends the app module to the parent's list; it is declared with overrides = true,
            // so its providers replace SDK bindings for the same keys.
            return super.modules + BeekeeperAppModule(this)
        }

    override fun onCreate() {
        super.onCreate()

        // Fills the lateinit @Inject fields; calling any setup method before this would throw
        // UninitializedPropertyAccessException.
        inject(this)

        setupAppLifecycleObserver()
        setupConfig()
        // Runs before setupLogging, which reads credentials.domainName.
        setupCredentials()
        setupAnalytics()
        setupLogging()

        setupZendesk()

        setupUploadService()

        setupPushNotifications()

        setupGlide()

        if (appConfig.isDebug) {
            Stetho.initializeWithDefaults(context)
            WebView.setWebContentsDebuggingEnabled(true)
        }
    }

    private fun setupAppLifecycleObserver() {
        ProcessLifecycleOwner.get().lifecycle.run {
            addObserver(appLifecycleObserver)
            appLifecycleObserver.runOnAppResume {
                FileDownloadService.start(context)
            }
            appLifecycleObserver.runOnAppResume {
                MessageSendingService.start(context)
            }
        }
    }

    private fun setupAnalytics() {
        analytics.init(applicationContext, appConfig.isDebug)
        analytics.setLanguage(LanguageUtils.getAppLanguage(applicationContext))
        analytics.setInstalledFromStore(InstallUtil.isAppInstalledFromStore(applicationContext))
    }

    private fun setupLogging() {
        // Logging.init runs only outside debug builds, but the tags below are set in every build;
        // userId is left unset when the stored id is empty.
        if (!appConfig.isDebug) {
            Logging.init(context)
        }
        Logging.tenantDomain = credentials.domainName
        Logging.appLanguage = LanguageUtils.getAppLanguage(applicationContext)
        Logging.installedFromStore = InstallUtil.isAppInstalledFromStore(applicationContext)
        if (preferences.userId.isNotEmpty()) {
            Logging.userId = preferences.userId
        }
    }

    private fun setupZendesk() {
        ZendeskUtils.initZendesk(context)
    }

    private fun setupConfig() {
        if (appConfig.tenantUrl != SELF_SERVICE_URL) {
            config.tenantDomain = Uri.parse(appConfig.tenantUrl).host!!
        }
        config.isDebug = appConfig.isDebug
        config.launcherIconResId = appConfig.launcherIconRes
    }

    private fun setupCredentials() {
        credentials.reset()
    }

    private fun setupUploadService() {
        UploadService.NAMESPACE = context.packageName
        UploadService.HTTP_STACK = OkHttpStack()
    }

    private fun setupPushNotifications() {
        PushNotificationChannels.setup(context)
    }

    private fun setupGlide() {
        var networkClientBuilder = NetworkClientBuilder()
        // withDebugging returns the builder to use, hence the reassignment; the resulting client
        // then serves Glide's GlideUrl loads as InputStreams.
        if (appConfig.isDebug) {
            networkClientBuilder = networkClientBuilder.withDebugging()
        }
        Glide.get(this).register(
            GlideUrl::class.java,
            InputStream::class.java,
            OkHttpUrlLoader.Factory(networkClientBuilder.build())
        )
    }

    companion object {

        private const val SELF_SERVICE_URL = "https://selfservice.example"
    }
}
