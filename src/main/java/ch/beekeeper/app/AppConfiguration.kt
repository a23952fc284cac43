package ch.beekeeper.app

import android.content.Context

class AppConfiguration constructor(
    context: Context,
    packageName: String
) {

    /**
     * Whether to enable development logging and debugging options.
     */
    val isDebug: Boolean = isDebug(packageName)

    /**
     * Resource ID of the launcher icon.
     */
    val launcherIconRes: Int = context.resources
        .getIdentifier("ic_launcher", "drawable", packageName)

    /**
     * App-specific tenant URL configured in `strings.xml`.
     */
    val tenantUrl: String = context.getString(
        context.resources.getIdentifier("tenant_url", "string", packageName)
    )

    /**
     * Access the `DEBUG` field of `BuildConfig`.
     *
     * @param packageName Package name of the application.
     * @return `DEBUG` field of `BuildConfig`.
     * @throws RuntimeException if getting BuildConfig failed.
     */
    private fun isDebug(packageName: String): Boolean {
        return try {
            // BuildConfig is found by reflection from the runtime package name, so if the package
            // name differs from the namespace BuildConfig was generated in, the lookup fails and
            // construction throws.
            Class.forName("$packageName.BuildConfig")
                .getField("DEBUG").getBoolean(null)
        } catch (e: Exception) {
            throw RuntimeException("Failed to get BuildConfig", e)
        }
    }

}
