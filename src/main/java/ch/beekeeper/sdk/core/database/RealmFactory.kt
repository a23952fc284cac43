package ch.beekeeper.sdk.core.database

import android.content.Context

import ch.beekeeper.sdk.core.database.security.RealmEncryptionException
import ch.beekeeper.sdk.core.database.security.RealmEncryptionHelper
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.preferences.AppPreferences
import ch.beekeeper.sdk.core.utils.extensions.injectDependencies
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.core.utils.extensions.logException

import io.realm.Realm
import io.realm.RealmConfiguration

import javax.inject.Inject

/**
 * Safely injectable factory used for creating [Realm] instances.
 */
class RealmFactory(private val context: Context) {

    @Inject
    lateinit var appPreferences: AppPreferences

    init {
        // Injection runs in init so appPreferences is set before createInstance reaches
        // hasAppVersionChanged.
        injectDependencies(context)
    }

    /**
     * Checks if the provided Realm encryption key is not `null`, therefore it can be used for creating a [Realm] instance.
     */
    fun isValid(): Boolean = encryptionKey != null

    /**
     * Safely creates a persisted [Realm] instance.
     */
    fun createInstance(): Realm {
        return createInstance(RealmType.PERSISTED)
    }

    /**
     * Safely creates an in-memory [Realm] instance.
     */
    fun createInMemoryInstance(): Realm {
        return createInstance(RealmType.TEMPORARY)
    }

    /**
     * Returns the encryption key for Realm instances.
     */
    private val encryptionKey: ByteArray?
        get() {
            return try {
                RealmEncryptionHelper(context).getEncryptionKey()
            } catch (e: RealmEncryptionException) {
                // A key that cannot be read falls back to FALLBACK_KEY instead of failing.
                RealmEncryptionHelper.FALLBACK_KEY
            }
        }

    fun createInstance(type: RealmType): Realm {
        // Realm.init must run before any RealmConfiguration is built.
        initRealm()

        // Declared outside try so the catch can tell a failed configuration, still null, from a
        // failed open.
        var configuration: RealmConfiguration? = null

        return try {
            configuration = getRealmConfiguration(type)

            // Only the persisted Realm has a file to wipe; the in-memory one is skipped.
            if (type == RealmType.PERSISTED && hasAppVersionChanged()) {
                logDebug("App version has changed. Deleting Realm file")
                deleteRealmFile(configuration)
                // deleteRealmFile swallows its errors, so the version is recorded even if deletion
                // failed.
                updateLastSeenAppVersion()
            }

            Realm.getInstance(configuration)
        } catch (e: Exception) {
            // Building the configuration failed, e.g. encryptionKey!! threw NullPointerException,
            // so there is nothing to delete and the error is rethrown.
            if (configuration == null) {
                throw IllegalStateException("Unable to create Realm instance", e)
            }
            logException(e)
            // Opening failed, so the data is discarded and opening is retried once; a second
            // failure reaches the caller.
            deleteRealmFile(configuration)
            Realm.getInstance(configuration)
        }
    }

    private fun getRealmConfiguration(type: RealmType): RealmConfiguration {
        return try {
            when (type) {
                RealmType.PERSISTED -> getRealmConfiguration()
                RealmType.TEMPORARY -> getTemporaryRealmConfiguration()
            }

        } catch (e: IllegalArgumentException) {
            // Builder rejections, such as an encryption key of the wrong length, fall back to the
            // in-memory configuration, so persisted data is not used.
            logException(e)
            getTemporaryRealmConfiguration()
        }
    }

    /**
     * Gets a persisted [Realm] configuration. Sensitive data is encrypted.
     */
    private fun getRealmConfiguration(): RealmConfiguration {
        return RealmConfiguration.Builder()
            .name("RELEASE_DATABASE")
            .modules(BeekeeperCoreRealmModule())
            .encryptionKey(encryptionKey!!)
            .deleteRealmIfMigrationNeeded()
            .build()
    }

    /**
     * Gets a temporary [Realm] configuration. Cached data is stored in memory, therefore it is lost when the app process gets killed by the system.
     */
    private fun getTemporaryRealmConfiguration(): RealmConfiguration {
        return RealmConfiguration.Builder()
            .name(TEMPORARY_DB_NAME)
            .inMemory()
            .modules(BeekeeperCoreRealmModule())
            .deleteRealmIfMigrationNeeded()
            .build()
    }

    /**
     * Checks if the app version has changed. In order to delete old Realm data, Realm file must be recreated and that's done by storing the app version.
     * @return true if the app version has changed
     */
    private fun hasAppVersionChanged(): Boolean {
        // Any stored value other than this literal counts as a change.
        return appPreferences.getLastSeenAppVersion() != "5.3.1b133"
    }

    /**
     * Updates the last seen app version.
     * @see [hasAppVersionChanged]
     */
    private fun updateLastSeenAppVersion() {
        appPreferences.setLastSeenAppVersion("5.3.1b133")
    }

    /**
     * Deletes the Realm file.
     */
    private fun deleteRealmFile(realmConfiguration: RealmConfiguration) {
        try {
            Realm.deleteRealm(realmConfiguration)
        } catch (exception: Throwable) {
            Logging.exception(javaClass.name, exception)
        }
    }

    /**
     * Initializes the Realm library.
     */
    private fun initRealm() {
        // The flag lives in the companion, so Realm.init runs once per process across all
        // factories.
        if (initialized) {
            return
        }
        Realm.init(context)
        initialized = true
    }

    companion object {
        private const val TEMPORARY_DB_NAME = "temporary_db"

        private var initialized = false
    }

}
