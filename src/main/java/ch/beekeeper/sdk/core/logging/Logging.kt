/*
 * Routes crash reports and log lines to Crashlytics, or to logcat and any attached Stetho console
 * until init has run. The initialized flag decides that route on every call. Each property setter
 * always stores its value, and forwards it to Crashlytics as session context only once
 * initialized.
 */
package ch.beekeeper.sdk.core.logging

import android.content.Context
import android.util.Log
import ch.beekeeper.sdk.core.client.v2.BeekeeperServiceException
import com.crashlytics.android.Crashlytics
import com.facebook.stetho.inspector.console.ConsolePeerManager
import com.facebook.stetho.inspector.protocol.module.Console.ConsoleMessage
import com.facebook.stetho.inspector.protocol.module.Console.MessageAddedRequest
import com.facebook.stetho.inspector.protocol.module.Console.MessageLevel
import com.facebook.stetho.inspector.protocol.module.Console.MessageSource
import io.fabric.sdk.android.Fabric
import java.io.IOException

object Logging {

    private const val TAG = "Logging"
    private const val TENANT_DOMAIN = "Tenant Domain"
    private const val ACTIVE_ACTIVITY = "Active activity"
    private const val ACTIVITY_RECREATED = "Activity recreated"
    private const val INSTALLED_FROM_STORE = "Installed from Store"
    private const val APP_ID = "App ID"
    private const val APP_LANGUAGE = "App Language"

    /**
     * Set only by init; while false, setters only store their field and all logging stays local.
     */
    private var initialized = false

    /**
     * Values assigned before init are kept but never sent, because init pushes only the app id;
     * set these after init for them to reach Crashlytics.
     */
    var userId: String? = null
        set(value) {
            if (initialized) {
                Crashlytics.setUserIdentifier(value)
            }

            field = value
        }

    var tenantDomain: String? = null
        set(value) {
            if (initialized) {
                // The tenant domain doubles as the Crashlytics user name, where null becomes an
                // empty string, while the custom key receives the value unchanged.
                Crashlytics.setUserName(value ?: "")
                Crashlytics.setString(TENANT_DOMAIN, value)
            }

            field = value
        }

    var activeActivityName: String? = null
        set(value) {
            if (initialized) {
                Crashlytics.setString(ACTIVE_ACTIVITY, value)
            }

            field = value
        }

    var isActivityRecreated: Boolean = false
        set(value) {
            if (initialized) {
                Crashlytics.setBool(ACTIVITY_RECREATED, value)
            }

            field = value
        }

    var installedFromStore: Boolean = false
        set(value) {
            if (initialized) {
                Crashlytics.setBool(INSTALLED_FROM_STORE, value)
            }

            field = value
        }

    var appLanguage: String? = null
        set(value) {
            if (initialized) {
                Crashlytics.setString(APP_LANGUAGE, value)
            }

            field = value
        }

    fun init(context: Context) {
        Fabric.with(Fabric.Builder(BeekeeperContext(context))
                .kits(Crashlytics.Builder().build())
                .appIdentifier("YOUR_APP_IDENTIFIER")
                .build())

        Crashlytics.setString(APP_ID, context.packageName)
        // Raised only after Fabric is set up, so no setter or log call reaches Crashlytics before
        // the kit exists.
        initialized = true
    }

    fun exception(e: Throwable) {
        exception(TAG, e)
    }

    /**
     * Before init every throwable goes to logcat unfiltered; after init only those that pass
     * shouldLogError are reported.
     */
    fun exception(tag: String, e: Throwable) {
        if (initialized) {
            if (shouldLogError(e)) {
                Crashlytics.logException(e)
            }
        } else {
            Log.e(tag, "An error has occurred", e)
        }
    }

    private fun shouldLogError(e: Throwable): Boolean {
        // Network failures are not reported: a BeekeeperServiceException flagged as an HTTP error
        // or caused by an IOException returns false, as does a bare IOException, while an
        // IllegalStateException returns true.
        return if (e is BeekeeperServiceException) {
            !e.isHttpError && e.cause !is IOException
        } else {
            e !is IOException
        }
    }

    fun error(tag: String, message: String) {
        log(Log.ERROR, tag, message)
    }

    fun warn(tag: String, message: String) {
        log(Log.WARN, tag, message)
    }

    fun info(tag: String, message: String) {
        log(Log.INFO, tag, message)
    }

    fun debug(tag: String, message: String) {
        log(Log.DEBUG, tag, message)
    }

    private fun log(priority: Int, tag: String, message: String) {
        if (initialized) {
            // Once initialized, messages go only to the Crashlytics log and are neither printed to
            // logcat nor sent to the inspector.
            Crashlytics.log(priority, tag, message)
        } else {
            Log.println(priority, tag, message)
            sendToChromeInspector(priority, tag, message)
        }
    }

    private fun sendToChromeInspector(priority: Int, tag: String, message: String) {
        // Nothing is sent when no console peer manager exists; otherwise the message is broadcast
        // as a Console.messageAdded event with the tag prefixed to its text.
        ConsolePeerManager.getInstanceOrNull()?.let {
            val consoleMessage = ConsoleMessage()
            consoleMessage.source = MessageSource.OTHER
            consoleMessage.level = priorityToLogLevel(priority)
            consoleMessage.text = "$tag: $message"

            val messageAddedRequest = MessageAddedRequest()
            messageAddedRequest.message = consoleMessage

            it.sendNotificationToPeers("Console.messageAdded", messageAddedRequest)
        }
    }

    private fun priorityToLogLevel(priority: Int): MessageLevel {
        return when (priority) {
            Log.ERROR -> MessageLevel.ERROR
            // INFO and any other priority all map to LOG.
            Log.WARN -> MessageLevel.WARNING
            Log.INFO -> MessageLevel.LOG
            Log.DEBUG -> MessageLevel.DEBUG
            else -> MessageLevel.LOG
        }
    }

}
