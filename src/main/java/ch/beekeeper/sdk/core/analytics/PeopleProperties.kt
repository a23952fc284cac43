/*
 * Holds lowercase string keys for properties stored on a user profile.
 */
package ch.beekeeper.sdk.core.analytics

object PeopleProperties {
    const val LANGUAGE = "language"
    const val ROLE = "role"
    const val DOMAIN = "domain"
    const val FIRST_LOGIN = "first_login"
    const val LAST_LOGIN = "last_login"
}
