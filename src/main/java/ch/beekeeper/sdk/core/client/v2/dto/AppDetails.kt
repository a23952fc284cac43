/*
 * Describes the calling app, device and tenant for a request body. The two constructor values are
 * kept, and every other field is read once at construction from Android Build, the default locale,
 * the clock and the config.
 */
package ch.beekeeper.sdk.core.client.v2.dto

import android.os.Build
import ch.beekeeper.sdk.core.model.ConfigObject
import com.google.gson.annotations.SerializedName
import java.util.Locale

internal class AppDetails(
        private val username: String,
        @SerializedName("beekeeper_sdk") private val beekeeperSDK: String,
        config: ConfigObject
) {
    private val os = Build.VERSION.RELEASE
    @SerializedName("os_family") private val osFamily = "Android"
    @SerializedName("android_sdk") private val androidSdk = Build.VERSION.SDK_INT
    private val hardware = Build.MANUFACTURER + " " + Build.MODEL
    private val language = Locale.getDefault().language
    /**
     * Whole seconds, because integer division drops the milliseconds; 1234567999 ms becomes
     * 1234567.
     */
    private val timestamp = System.currentTimeMillis() / 1000
    private val tenant = config.general.url
    private val name = config.general.name
}
