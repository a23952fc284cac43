/*
 * Stores the logged-in user's settings in a private SharedPreferences file, one key per property,
 * reading the file on every access instead of caching values. Each setter writes with apply, so
 * later reads in this process see the new value at once while the disk write runs in the
 * background. The config is kept as Gson JSON, and featureFlags reads through it. clearData
 * removes every key, so the getters fall back to their defaults and uniqueDeviceId makes a new id
 * on its next read.
 */
package ch.beekeeper.sdk.core.preferences

import android.app.Application
import android.content.Context
import ch.beekeeper.sdk.core.model.ConfigObject
import ch.beekeeper.sdk.core.utils.UUIDUtils
import com.google.gson.Gson

/**
 * Settings of the logged-in user, kept in their own preferences file so that [clearData] wipes them
 * at logout.
 */
class UserPreferences(application: Application) {

    private val preferences = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The tenant's configuration from the last client config, or the defaults before one came.
     */
    var config: ConfigObject
        get() = preferences.getString(KEY_CONFIG, null)?.let { Gson().fromJson(it, ConfigObject::class.java) }
            ?: ConfigObject()
        set(value) = preferences.edit().putString(KEY_CONFIG, Gson().toJson(value)).apply()

    /**
     * Each read goes through config, which parses the stored JSON again, or gives the default
     * flags when no config is stored.
     */
    val featureFlags: ConfigObject.FeatureFlags
        get() = config.featureFlags

    /**
     * Id of the logged-in user, empty before the client config came.
     */
    var userId: String
        get() = preferences.getString(KEY_USER_ID, null) ?: ""
        set(value) = preferences.edit().putString(KEY_USER_ID, value).apply()

    /**
     * Made once and kept until [clearData], so the server sees one device per login.
     */
    val uniqueDeviceId: String
        get() = preferences.getString(KEY_DEVICE_ID, null)
            ?: UUIDUtils.createUUID().also { preferences.edit().putString(KEY_DEVICE_ID, it).apply() }

    /**
     * The stream last picked in the stream selector.
     */
    var streamId: Int?
        get() = if (preferences.contains(KEY_STREAM_ID)) preferences.getInt(KEY_STREAM_ID, 0) else null
        set(value) {
            // Null removes the key, so the getter's contains check gives null again; storing a
            // placeholder such as 0 would not work, since 0 would then read as a real stream id.
            if (value == null) preferences.edit().remove(KEY_STREAM_ID).apply()
            else preferences.edit().putInt(KEY_STREAM_ID, value).apply()
        }

    /**
     * Reads 0 until first set, and again after clearData.
     */
    var lastUpdatePopupTime: Long
        get() = preferences.getLong(KEY_LAST_UPDATE_POPUP_TIME, 0)
        set(value) = preferences.edit().putLong(KEY_LAST_UPDATE_POPUP_TIME, value).apply()

    /**
     * Reads false until set, and again after clearData; the same holds for
     * acceptedPlayServicesError.
     */
    var activatePushNotificationDialogShown: Boolean
        get() = preferences.getBoolean(KEY_PUSH_DIALOG_SHOWN, false)
        set(value) = preferences.edit().putBoolean(KEY_PUSH_DIALOG_SHOWN, value).apply()

    var acceptedPlayServicesError: Boolean
        get() = preferences.getBoolean(KEY_PLAY_SERVICES_ERROR_ACCEPTED, false)
        set(value) = preferences.edit().putBoolean(KEY_PLAY_SERVICES_ERROR_ACCEPTED, value).apply()

    fun addAnnouncementSeen(announcementId: String) {
        // Adds the id to a new set instead of changing the one getStringSet returns, which
        // SharedPreferences does not allow; adding an id that is already stored leaves the set as
        // it was.
        val seen = preferences.getStringSet(KEY_ANNOUNCEMENTS_SEEN, emptySet())!! + announcementId
        preferences.edit().putStringSet(KEY_ANNOUNCEMENTS_SEEN, seen).apply()
    }

    fun wasAnnouncementSeen(announcementId: String): Boolean =
        preferences.getStringSet(KEY_ANNOUNCEMENTS_SEEN, emptySet())!!.contains(announcementId)

    /**
     * Removes the device id, config and user id along with everything else.
     */
    fun clearData() {
        preferences.edit().clear().apply()
    }

    companion object {
        /**
         * Renaming the file or any key below leaves values stored under the old name unread.
         */
        private const val PREFERENCES_NAME = "user_preferences"
        private const val KEY_CONFIG = "config"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_DEVICE_ID = "unique_device_id"
        private const val KEY_STREAM_ID = "stream_id"
        private const val KEY_LAST_UPDATE_POPUP_TIME = "last_update_popup_time"
        private const val KEY_PUSH_DIALOG_SHOWN = "activate_push_notification_dialog_shown"
        private const val KEY_PLAY_SERVICES_ERROR_ACCEPTED = "accepted_play_services_error"
        private const val KEY_ANNOUNCEMENTS_SEEN = "announcements_seen"
    }
}
