// Stand-in for bukalapak url-router's Router (com.bukalapak:url-router is served by no registry
// here): written from the app's callers (BeekeeperRouter), which call Router(),
// router.map(RouterMap.builder()...) and router.route(context, url).
//
// Patterns: "<name>" captures one path segment, "<name:regex>" captures text matching regex,
// "*" matches any non-empty text (slashes included); everything else is literal. A trailing "/"
// is ignored in patterns and URLs, and so are the URL's query and fragment. When several
// patterns match, the longest one wins (placeholders and "*" count as one character; the origin
// expression counts too); on a tie the first mapped wins. The winner's processor runs at once.
package com.bukalapak.urlrouter

import android.content.Context
import java.util.regex.Matcher
import java.util.regex.Pattern

class Router {

    private class Route(val origin: UrlPattern?, val path: UrlPattern, val processor: (Result) -> Unit) {
        val specificity = (origin?.specificity ?: 0) + path.specificity
    }

    private val routes = mutableListOf<Route>()

    /** Registers every (expression, path) pair of the map. */
    fun map(builder: RouterMap.Builder) {
        val map = builder.build()
        val origins: List<UrlPattern?> = when {
            map.expressions.isEmpty() -> listOf(ANY_ORIGIN)
            else -> map.expressions.map { if (it == "/") null else UrlPattern.compile(it) }
        }
        for ((path, processor) in map.paths) {
            val pathPattern = UrlPattern.compile(path)
            origins.forEach { routes += Route(it, pathPattern, processor) }
        }
    }

    /**
     * Finds the best route for [url] and calls its processor. Returns false if none matched.
     * [context] is accepted for the callers' call form; the processors don't receive it.
     */
    @Suppress("UNUSED_PARAMETER")
    fun route(context: Context, url: String): Boolean {
        val (origin, path) = splitUrl(url)
        var best: Route? = null
        var bestValues: Map<String, String> = emptyMap()
        for (route in routes) {
            if (best != null && route.specificity <= best.specificity) continue
            val originValues = when {
                route.origin === ANY_ORIGIN -> emptyMap()
                route.origin == null -> if (origin == null) emptyMap() else null
                origin == null -> null
                else -> route.origin.match(origin)
            } ?: continue
            val pathValues = route.path.match(path) ?: continue
            best = route
            bestValues = originValues + pathValues
        }
        if (best == null) return false
        best.processor(Result(ParamMap(bestValues)))
        return true
    }

    /** Splits off query and fragment, then the "scheme://authority" origin (null if relative). */
    private fun splitUrl(url: String): Pair<String?, String> {
        val bare = url.substringBefore('#').substringBefore('?')
        val originMatcher = ORIGIN.matcher(bare)
        return if (originMatcher.lookingAt()) {
            originMatcher.group() to normalizePath(bare.substring(originMatcher.end()))
        } else {
            null to normalizePath(bare)
        }
    }

    private companion object {
        val ORIGIN: Pattern = Pattern.compile("[A-Za-z][A-Za-z0-9+.-]*://[^/]*")
        val ANY_ORIGIN = UrlPattern.compile("*")
    }
}

private fun normalizePath(path: String): String {
    val withSlash = if (path.startsWith("/")) path else "/$path"
    return if (withSlash.length > 1) withSlash.trimEnd('/').ifEmpty { "/" } else withSlash
}

/** A compiled pattern: its regex, the capture group of each placeholder, and its weight. */
private class UrlPattern(
    private val regex: Pattern,
    private val groups: Map<String, Int>,
    val specificity: Int
) {

    /** The placeholder values if [text] matches the whole pattern, else null. */
    fun match(text: String): Map<String, String>? {
        val matcher: Matcher = regex.matcher(text)
        if (!matcher.matches()) return null
        return groups.mapValues { (_, group) -> matcher.group(group) }
    }

    companion object {
        fun compile(expression: String): UrlPattern {
            val source = if (expression.startsWith("/")) normalizePath(expression) else expression.trimEnd('/')
            val regex = StringBuilder()
            val groups = LinkedHashMap<String, Int>()
            var groupCount = 0
            var specificity = 0
            var i = 0
            while (i < source.length) {
                val c = source[i]
                when (c) {
                    '<' -> {
                        val end = closingBracket(source, i)
                        val body = source.substring(i + 1, end)
                        val name = body.substringBefore(':')
                        val inner = if (':' in body) body.substringAfter(':') else "[^/]+"
                        regex.append('(').append(inner).append(')')
                        groups[name] = groupCount + 1
                        groupCount += 1 + Pattern.compile(inner).matcher("").groupCount()
                        specificity++
                        i = end + 1
                    }
                    '*' -> {
                        regex.append(".+")
                        specificity++
                        i++
                    }
                    else -> {
                        val end = source.indexOfAny(charArrayOf('<', '*'), i).let { if (it < 0) source.length else it }
                        regex.append(Pattern.quote(source.substring(i, end)))
                        specificity += end - i
                        i = end
                    }
                }
            }
            return UrlPattern(Pattern.compile(regex.toString()), groups, specificity)
        }

        /** Index of the '>' closing the placeholder opened at [start] ('<'/'>' may nest in regexes). */
        private fun closingBracket(source: String, start: Int): Int {
            var depth = 0
            for (j in start until source.length) {
                when (source[j]) {
                    '<' -> depth++
                    '>' -> if (--depth == 0) return j
                }
            }
            throw IllegalArgumentException("Unclosed placeholder in URL pattern: $source")
        }
    }
}
