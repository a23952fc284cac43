package ch.beekeeper.sdk.ui.utils.extensions

import android.view.MenuItem

/**
 * Manages the "enabled" status of this menu item and makes the icon shown faded to visually show its disabled state.
 *
 * @param enabled the new enabled state
 */
public var MenuItem.isVisiblyEnabled: Boolean
    get() = isEnabled
    set(enabled) {
        isEnabled = enabled
        with(icon) {
            // 127 is about half of the full 255 alpha. A null icon only changes the enabled state.
            this?.alpha = if (enabled) 255 else 127
        }
    }
