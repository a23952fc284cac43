/*
 * Device registration body: the given token, the device id stored in UserPreferences, the Android
 * SDK level as text and the package name.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import android.content.Context
import android.os.Build
import ch.beekeeper.sdk.core.preferences.UserPreferences

internal class Device(context: Context, private val token: String, preferences: UserPreferences) {
    private val id = preferences.uniqueDeviceId
    private val system = "Android"
    private val version: String = Build.VERSION.SDK_INT.toString()
    private val app_id = context.packageName
    private val app_version = "5.3.1b133"
}
