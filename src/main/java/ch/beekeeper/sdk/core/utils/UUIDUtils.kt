/*
 * Creates a random UUID in its standard hyphenated text form.
 */
package ch.beekeeper.sdk.core.utils

import java.util.UUID

object UUIDUtils {
    fun createUUID(): String = UUID.randomUUID().toString()
}
