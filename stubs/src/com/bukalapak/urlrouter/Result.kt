// Stand-in for bukalapak url-router's Result (com.bukalapak:url-router is served by no registry
// here): written from the app's callers (ch.beekeeper.sdk.ui.urls.MatchResult), which read the
// placeholder values with result.variables.getString(key) and result.variables.getInt(key).
package com.bukalapak.urlrouter

/** What a route's processor receives: the values captured by the pattern's placeholders. */
class Result internal constructor(val variables: ParamMap)

/** Placeholder values by name, as they appear in the URL (not percent-decoded). */
class ParamMap internal constructor(private val values: Map<String, String>) {

    /** The captured text, or null if the pattern has no placeholder of that name. */
    fun getString(key: String): String? = values[key]

    /** The captured text as an Int, or null if it is missing or not a whole number. */
    fun getInt(key: String): Int? = values[key]?.toIntOrNull()
}
