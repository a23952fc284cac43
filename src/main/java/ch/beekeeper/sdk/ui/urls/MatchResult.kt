/*
 * Pairs the incoming URI with the router's match result and exposes the variables captured by
 * name.
 */
package ch.beekeeper.sdk.ui.urls

import android.net.Uri
import com.bukalapak.urlrouter.Result

class MatchResult(val url: Uri, private val result: Result) {

    /**
     * Captured values are URL-decoded. A missing value becomes an empty string before decoding.
     */
    fun getMatchedString(key: String) = Uri.decode(result.variables.getString(key).orEmpty())
    /**
     * A null integer variable falls back to 0.
     */
    fun getMatchedInt(key: String) = result.variables.getInt(key) ?: 0
}
