/*
 * One name and value entry; both stay null unless filled in.
 */
package ch.beekeeper.sdk.core.client.v2.dto

class NameValuePair {
    val name: String? = null
    val value: String? = null
}
