package ch.beekeeper.sdk.ui.utils.extensions

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Resolves the color resource for the current theme
 */
@ColorInt
public fun Activity.color(@ColorRes colorRes: Int): Int {
    // The cast picks the Context overload; without it this function would call itself.
    return (this as Context).color(colorRes)
}

/**
 * Resolves the color resource for the current theme
 */
@ColorInt
public fun Fragment.color(@ColorRes colorRes: Int): Int {
    // Throws NullPointerException when the fragment is not attached to a context.
    return context!!.color(colorRes)
}

/**
 * Resolves the color resource for the current theme
 */
@ColorInt
public fun View.color(@ColorRes colorRes: Int): Int {
    return context.color(colorRes)
}

/**
 * Resolves the color resource for the current theme
 */
@ColorInt
public fun Context.color(@ColorRes colorRes: Int): Int {
    // ContextCompat resolves the color through this context's theme on platforms that support
    // themed colors.
    return ContextCompat.getColor(this, colorRes)
}

public fun Activity.dimen(@DimenRes dimenRes: Int): Int {
    // The cast picks the Context overload; without it this function would call itself.
    return (this as Context).dimen(dimenRes)
}

public fun Fragment.dimen(@DimenRes dimenRes: Int): Int {
    return context!!.dimen(dimenRes)
}

public fun View.dimen(@DimenRes dimenRes: Int): Int {
    return context.dimen(dimenRes)
}

public fun Context.dimen(@DimenRes dimenRes: Int): Int {
    // Converted to whole pixels, with any nonzero size rounded up to at least 1 px, e.g. 0.4px
    // becomes 1.
    return resources.getDimensionPixelSize(dimenRes)
}

/**
 * Resolves the drawable resource for the current theme
 */
public fun Fragment.drawable(@DrawableRes drawableRes: Int): Drawable {
    return context!!.drawable(drawableRes)
}

/**
 * Resolves the drawable resource for the current theme
 */
public fun View.drawable(@DrawableRes drawableRes: Int): Drawable {
    return context.drawable(drawableRes)
}

/**
 * Resolves the drawable resource for the current theme
 */
public fun Context.drawable(@DrawableRes drawableRes: Int): Drawable {
    // getDrawable is nullable; a drawable that cannot be loaded becomes a NullPointerException
    // here.
    return ContextCompat.getDrawable(this, drawableRes)!!
}

public fun Activity.integer(@IntegerRes integerRes: Int): Int {
    return (this as Context).integer(integerRes)
}

public fun Fragment.integer(@IntegerRes integerRes: Int): Int {
    return context!!.integer(integerRes)
}

public fun View.integer(@IntegerRes integerRes: Int): Int {
    return context.integer(integerRes)
}

public fun Context.integer(@IntegerRes integerRes: Int): Int {
    return resources.getInteger(integerRes)
}
