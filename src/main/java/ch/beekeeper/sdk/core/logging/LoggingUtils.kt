/*
 * Renders a Bundle as comma-separated key = "value" pairs for logs, or "no parameters" when it is
 * null or empty.
 */
package ch.beekeeper.sdk.core.logging

import android.os.Bundle

object LoggingUtils {

    fun serializeBundle(bundle: Bundle?) = bundle?.keySet()
            ?.takeUnless { it.isEmpty() }
            ?.asSequence()
            ?.joinToString {
                "$it = \"${bundle.get(it)}\""
            }
            ?: "no parameters"

}
