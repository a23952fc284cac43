/*
 * Realm-stored detected language code with a flag for whether the detection is reliable.
 */
package ch.beekeeper.sdk.core.model

import io.realm.RealmObject
import java.util.Locale

open class LanguageInformation : RealmObject() {
    var language: String? = null
    var reliable: Boolean = false

    /**
     * Runs the code through Locale, which lowercases it; a null language stays null.
     */
    val normalizedLanguage get() = language?.let { Locale(it).language }
}
