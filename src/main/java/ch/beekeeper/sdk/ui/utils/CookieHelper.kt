/*
 * Manages the WebView cookie store. It writes a login cookie carrying the credentials' token for
 * the tenant's domain, flushes cookies to storage off the calling thread, and removes all cookies.
 */
package ch.beekeeper.sdk.ui.utils

import android.net.Uri
import android.os.Build
import android.webkit.CookieManager

import ch.beekeeper.sdk.core.authentication.BeekeeperCredentials
import ch.beekeeper.sdk.core.utils.BeekeeperUrls

import org.jetbrains.anko.doAsync

object CookieHelper {

  fun setTenantLoginCookie(credentials: BeekeeperCredentials) {
    if (credentials.hasDomainName() && credentials.hasToken()) {
      val domain = Uri.Builder()
        .scheme(BeekeeperUrls.getUrlSchemeForDomainName(credentials.domainName))
        .authority(credentials.domainName)
        .build()
        .toString()

      CookieManager.getInstance().setCookie(domain, "login=${credentials.token}; path=/")
    }
  }

  fun persistCookies() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // The flush runs in the background and only on API 21 and above; on older versions nothing
      // happens.
      doAsync {
        CookieManager.getInstance().flush()
      }
    }
  }

  fun clearCookies() {
    val cookieManager = CookieManager.getInstance()
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      // On API 21+ the removal is asynchronous, with no completion callback.
      cookieManager.removeAllCookies(null)
    } else {
      @Suppress("DEPRECATION")
      cookieManager.removeAllCookie()
    }
  }

}
