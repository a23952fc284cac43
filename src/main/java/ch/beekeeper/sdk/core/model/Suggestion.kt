/*
 * Plain holder for a key, a value and an optional avatar and extension; it is not a Realm object.
 */
package ch.beekeeper.sdk.core.model

class Suggestion {

    val key: String = ""
    val value: String = ""
    var avatar: String? = null
        private set
    var extension: String? = null
        private set
}
