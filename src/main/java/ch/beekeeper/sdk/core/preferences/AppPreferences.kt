/*
 * Keeps app-wide flags in a private SharedPreferences file. No method here clears them, so they
 * outlast logins.
 */
package ch.beekeeper.sdk.core.preferences

import android.app.Application
import android.content.Context

/**
 * Settings of the app itself, kept across logins.
 */
class AppPreferences(application: Application) {

    private val preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * False until first set; apply writes in the background.
     */
    var loggedOutBefore: Boolean
        get() = preferences.getBoolean(KEY_LOGGED_OUT_BEFORE, false)
        set(value) = preferences.edit().putBoolean(KEY_LOGGED_OUT_BEFORE, value).apply()

    /**
     * Null until setLastSeenAppVersion has run once.
     */
    fun getLastSeenAppVersion(): String? = preferences.getString(KEY_LAST_SEEN_APP_VERSION, null)

    fun setLastSeenAppVersion(version: String) {
        preferences.edit().putString(KEY_LAST_SEEN_APP_VERSION, version).apply()
    }

    companion object {
        private const val PREFERENCES_NAME = "app_preferences"
        private const val KEY_LOGGED_OUT_BEFORE = "logged_out_before"
        private const val KEY_LAST_SEEN_APP_VERSION = "last_seen_app_version"
    }
}
