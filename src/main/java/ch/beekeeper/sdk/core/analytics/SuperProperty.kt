/*
 * Lists further analytics property names, whose toString returns the display identifier rather
 * than the constant name.
 */
package ch.beekeeper.sdk.core.analytics

enum class SuperProperty(val identifier: String) {
    USER_ID("Current User ID"),
    SUBDOMAIN("Subdomain"),
    BUNDLE_ID("Bundle ID"),
    INSTALLED_FROM_STORE("Installed From Store");

    override fun toString() = identifier
}
