/*
 * Holds a response's error text, which stays null unless a value is filled in.
 */
package ch.beekeeper.sdk.core.client.v2.dto

internal class ErrorResponse {
    var error: String? = null
}
