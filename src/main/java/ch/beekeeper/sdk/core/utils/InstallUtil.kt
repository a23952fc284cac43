package ch.beekeeper.sdk.core.utils

import android.content.Context

object InstallUtil {

    private const val PLAY_STORE_PACKAGE = "com.android.vending"

    /**
     * Whether the installer of this app was the Play Store.
     */
    fun isAppInstalledFromStore(context: Context): Boolean =
        context.packageManager.getInstallerPackageName(context.packageName) == PLAY_STORE_PACKAGE
}
