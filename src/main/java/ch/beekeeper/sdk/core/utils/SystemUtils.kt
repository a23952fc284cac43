/*
 * Builds the SDK's HTTP user agent once, on first access, from the SDK version plus the
 * parenthesized part of the http.agent system property.
 */
package ch.beekeeper.sdk.core.utils

object SystemUtils {

    const val sdkVersion = "5.3.1b133"

    val userAgent: String by lazy {
        var userAgent = "BeekeeperSDK/$sdkVersion"
        val agentMarker = "http.agent"

        val agent = System.getProperty(agentMarker) ?: ""
        val firstIndex = agent.indexOf("(")
        val lastIndex = agent.indexOf(")")

        // Appends only when both parentheses exist in order, e.g. "X (Linux; U)" adds " (Linux;
        // U)".
        if (firstIndex != -1 && lastIndex != -1 && firstIndex <= lastIndex) {
            userAgent += " ${agent.substring(firstIndex, lastIndex + 1)}"
        }

        return@lazy userAgent
    }

}
