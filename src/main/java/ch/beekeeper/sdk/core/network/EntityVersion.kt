/*
 * Holds a complete "Name: value" header line that requests version 2 of the notifications JSON
 * media type.
 */
package ch.beekeeper.sdk.core.network

object EntityVersion {

    const val NOTIFICATION_V2 = "Accept: application/vnd.io.beekeeper.notifications.v2+json"
}
