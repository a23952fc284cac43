package ch.beekeeper.sdk.ui.authentication

import android.webkit.JavascriptInterface

class AnalyticsClientIdHelper {

    /**
     * Stays null until the page calls setClientId; the page passing null clears it again.
     */
    var clientId: String? = null
        private set

    // Called from the web page's JavaScript through the object registered as JS_OBJECT_NAME
    @JavascriptInterface
    fun setClientId(clientId: String?) {
        this.clientId = clientId
    }

    fun hasClientId() = clientId != null

    companion object {
        const val JS_OBJECT_NAME = "BeekeeperAnalytics"
    }
}
