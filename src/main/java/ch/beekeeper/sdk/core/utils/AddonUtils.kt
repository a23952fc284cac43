/*
 * Pulls a typed addon out of a collection of addon wrappers; getMessageText uses this to return
 * the text of the first text-override addon, or null when there is none.
 */
package ch.beekeeper.sdk.core.utils

import ch.beekeeper.sdk.core.model.addons.Addon
import ch.beekeeper.sdk.core.model.addons.AddonWrapper
import ch.beekeeper.sdk.core.model.addons.TextOverrideAddon

object AddonUtils {

    fun getMessageText(addons: Collection<AddonWrapper>): String? {
        val textOverrideAddon = getFirstAddonOfType(addons, TextOverrideAddon::class.java)
        return textOverrideAddon?.text
    }

    /**
     * A null collection yields null, and wrappers are searched in iteration order, so the first
     * match wins.
     */
    fun <T: Addon> getFirstAddonOfType(addons: Collection<AddonWrapper>?, clazz: Class<T>): T? {
        return addons
            ?.map { it.addon }
            ?.firstOrNull { clazz.isInstance(it) }
            ?.let { clazz.cast(it) }
    }
}
