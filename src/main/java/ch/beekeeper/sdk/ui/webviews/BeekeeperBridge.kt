/*
 * Lets a web page inside a WebView read host values, change page settings and trigger actions, and
 * turns those requests into events for native code. get looks up a no-argument function in getters
 * and returns its result as a string, or null for an unknown name. set and call look up a handler
 * in setters or methods, parse the JSON payload and run it through safelyInvoke. Handlers emit
 * BridgeEvent objects on a shared PublishSubject, which subscribers see through events. Unknown
 * names are logged and otherwise ignored.
 */
package ch.beekeeper.sdk.ui.webviews

import android.content.Context
import android.webkit.JavascriptInterface
import ch.beekeeper.sdk.core.config.BeekeeperColors
import ch.beekeeper.sdk.core.logging.Logging
import ch.beekeeper.sdk.core.utils.extensions.logDebug
import ch.beekeeper.sdk.ui.utils.LanguageUtils
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.json.JSONObject

/**
 * Holds the context, colours and token that the getters read on every request, so each value is
 * read when the page asks for it.
 */
class BeekeeperBridge(val context: Context, val colors: BeekeeperColors, val authToken: String) {

    interface BridgeEvent

    class TitleChangeEvent(val title: String) : BridgeEvent
    class TrackingEvent(val type: String?, val properties: JSONObject) : BridgeEvent
    class ShowToolbarShadowEvent(val show: Boolean) : BridgeEvent
    class CloseEvent : BridgeEvent

    /**
     * A PublishSubject does not replay, so a subscriber only receives events emitted after it
     * subscribes. JavascriptInterface methods run on a WebView background thread, so events are
     * emitted on that thread.
     */
    private val eventsSubject = PublishSubject.create<BridgeEvent>()

    private fun token(): String {
        return authToken
    }

    private fun locale(): String {
        return LanguageUtils.getAppLanguage(context)
    }

    private fun colorMain(): String {
        return formatColor(colors.main)
    }

    private fun colorMainContrast(): String {
        return formatColor(colors.mainContrast)
    }

    private fun colorBackground(): String {
        return formatColor(colors.background)
    }

    private fun colorBackgroundContrast(): String {
        return formatColor(colors.backgroundContrast)
    }

    private fun colorLink(): String {
        return formatColor(colors.link)
    }

    private fun colorLinkContrast(): String {
        return formatColor(colors.linkContrast)
    }

    private fun version(): String {
        return BRIDGE_VERSION
    }

    private fun sdkVersion(): String {
        return "5.3.1b133"
    }

    private fun sdkPlatform(): String {
        return PLATFORM
    }

    private fun sdkBundleId(): String {
        return context.packageName
    }

    private fun setTitle(value: JSONObject) {
        // The payload must be shaped like {"value":"Inbox"}. A missing or non-string value throws,
        // and safelyInvoke logs the exception, so no event is emitted.
        eventsSubject.onNext(TitleChangeEvent(value["value"] as String))
    }

    private fun track(value: JSONObject) {
        eventsSubject.onNext(
                TrackingEvent(
                        type = value.optJSONObject("value")?.optString("type"),
                        properties = value.optJSONObject("value")?.optJSONObject("properties") ?: JSONObject()
                )
        )
    }

    private fun showToolbarShadow(value: JSONObject) {
        // Accepts a number or a boolean: {"value":1} and {"value":true} both give true, while a
        // missing value or 0 gives false.
        publish(ShowToolbarShadowEvent(value.optInt("value") == 1 || value.optBoolean("value")))
    }

    @Suppress("UNUSED_PARAMETER")
    private fun closePage(value: JSONObject) {
        publish(CloseEvent())
    }

    // H - 'get' methods

    // implementation of "BeekeeperBridge.get(String)"
    @JavascriptInterface
    fun get(propertyName: String): String? {
        // The getter result is turned into a string, so the page always receives text.
        return getters[propertyName]?.invoke()?.toString()
    }

    // getter functions keyed by the property name the page asks for
    private val getters: Map<String, () -> Any> = mapOf(
            "version" to this::version,

            "auth.token" to this::token,
            "ui.locale" to this::locale,

            "ui.styling.colorMain" to this::colorMain,
            "ui.styling.colorMainContrast" to this::colorMainContrast,
            "ui.styling.colorBackground" to this::colorBackground,
            "ui.styling.colorBackgroundContrast" to this::colorBackgroundContrast,
            "ui.styling.colorLink" to this::colorLink,
            "ui.styling.colorLinkContrast" to this::colorLinkContrast,

            "sdk.version" to this::sdkVersion,
            "sdk.platform" to this::sdkPlatform,
            "sdk.bundleId" to this::sdkBundleId
    )

    // H - 'set' methods

    // implementation of "BeekeeperBridge.set(String, String)"
    @JavascriptInterface
    fun set(propertyName: String, jsonPayload: String) {
        val setterMethod = setters[propertyName]

        if (setterMethod == null) {
            logDebug("Could not set property $propertyName")
        } else {
            safelyInvoke(setterMethod, jsonPayload)
        }
    }

    /**
     * Only these property names can be set. Any other name is logged by set and has no effect.
     */
    private val setters: Map<String, (JSONObject) -> Unit> = mapOf(
            "ui.title" to ::setTitle,
            "ui.toolbar.showToolbarShadow" to ::showToolbarShadow
    )

    // H - 'call' methods

    // implementation of "BeekeeperBridge.call(String, String)"
    @JavascriptInterface
    fun call(methodName: String, jsonPayload: String) {
        val method = methods[methodName]

        if (method == null) {
            logDebug("Could not call method " + methodName)
        } else {
            safelyInvoke(method, jsonPayload)
        }
    }

    private fun safelyInvoke(method: (JSONObject) -> Unit, jsonPayload: String) {
        try {
            // A malformed payload makes the JSONObject constructor throw, and this is caught and
            // logged like any handler failure, so nothing escapes to the page.
            method(JSONObject(jsonPayload))
        } catch (ex: Throwable) {
            Logging.exception(ex)
        }
    }

    private val methods: Map<String, (JSONObject) -> Unit> = mapOf(
            "track" to ::track,
            "page.close" to ::closePage
    )

    private fun publish(event: BridgeEvent) {
        eventsSubject.onNext(event)
    }

    /**
     * Exposed as Observable so outside code can subscribe but cannot push events.
     */
    val events: Observable<BridgeEvent> get() = eventsSubject

    // C - Constants

    companion object {
        private const val BRIDGE_VERSION = "0.0.4"
        private const val PLATFORM = "android"

        const val BRIDGE_OBJECT_NAME = "BeekeeperBridge"

        /**
         * Masks off the alpha byte and pads to six hex digits, for example 0xFF3366CC gives
         * "#3366CC" and 0x0000FF gives "#0000FF".
         */
        private fun formatColor(color: Int) = "#" + String.format("%06X", 0xFFFFFF and color)
    }
}
