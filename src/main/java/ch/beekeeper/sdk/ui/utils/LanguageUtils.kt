package ch.beekeeper.sdk.ui.utils

import android.content.Context
import ch.beekeeper.sdk.ui.R

object LanguageUtils {

    /**
     * Returns a language code for the current app's language.
     */
    fun getAppLanguage(context: Context): String {
        // The code is read from a localized string resource, so it follows the context's resource
        // configuration.
        return context.getString(R.string.language)
    }
}
