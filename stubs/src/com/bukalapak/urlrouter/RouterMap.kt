// Stand-in for bukalapak url-router's RouterMap (com.bukalapak:url-router is served by no
// registry here): written from the app's callers (BeekeeperRouter), which chain
// RouterMap.builder().addExpression(..).addExpression(..).addPath(pattern) { result -> .. }.
//
// Expressions say which URL origins ("scheme://host[:port]") the paths apply to: "/" stands for
// relative URLs (no origin at all); any other expression is a pattern matched against the origin,
// so "*" accepts every absolute URL. A map without expressions applies to any origin.
package com.bukalapak.urlrouter

class RouterMap private constructor(
    internal val expressions: List<String>,
    internal val paths: List<Pair<String, (Result) -> Unit>>
) {

    class Builder internal constructor() {
        private val expressions = mutableListOf<String>()
        private val paths = mutableListOf<Pair<String, (Result) -> Unit>>()

        /** Adds an origin pattern ("/" for relative URLs, "*" for any absolute URL). */
        fun addExpression(expression: String): Builder = apply { expressions += expression }

        /** Adds a path pattern; [processor] is called with the matched values when it wins. */
        fun addPath(pathExpression: String, processor: (Result) -> Unit): Builder =
            apply { paths += pathExpression to processor }

        internal fun build() = RouterMap(expressions.toList(), paths.toList())
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
