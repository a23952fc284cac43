/*
 * Emoji span drawn at twice the size of the wrapped EmojiSpan. It reports double the emoji size
 * and loads the same drawable from the density bucket at double the screen density, so the larger
 * image stays sharp. On xxhdpi and xxxhdpi screens, which have no bucket twice as dense, it first
 * looks for a prefixed variant of the resource in the same package and type. If no variant exists,
 * it keeps the original resource.
 */
package ch.beekeeper.sdk.ui.customviews

import android.graphics.drawable.Drawable
import android.os.Build
import android.util.DisplayMetrics

class BigEmojiSpan(emojiSpan: EmojiSpan) : EmojiSpan(emojiSpan.context, emojiSpan.resource) {

    companion object {
        private const val SCALE_FACTOR = 2
    }

    override fun getEmojiSize(): Int {
        // Example: a base size of 20 gives 40.
        return super.getEmojiSize() * SCALE_FACTOR
    }

    override fun loadEmojiDrawable(): Drawable {
        val density: Int
        val emojiSizeResource: Int

        density = getBigEmojiDensity()
        emojiSizeResource = getBigEmojiResource()
        return loadResource(emojiSizeResource, density)
    }

    private fun loadResource(res: Int, density: Int): Drawable {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null drawable is turned into a NullPointerException instead of being returned.
            context.resources.getDrawableForDensity(res, density, null) ?: throw NullPointerException()
        } else {
            @Suppress("DEPRECATION")
            context.resources.getDrawableForDensity(res, density) ?: throw NullPointerException()
        }
    }

    private fun getBigEmojiDensity(): Int {
        val displayMetrics: DisplayMetrics
        val density: Int

        displayMetrics = context!!.resources.displayMetrics
        density = displayMetrics.densityDpi

        // Each mapping doubles the dpi, for example mdpi 160 becomes xhdpi 320. xxhdpi and xxxhdpi
        // are returned unchanged. Any other value, such as 420 or tvdpi 213, falls through to
        // xxxhdpi.
        if (density == DisplayMetrics.DENSITY_LOW) {
            return DisplayMetrics.DENSITY_HIGH
        } else if (density == DisplayMetrics.DENSITY_MEDIUM) {
            return DisplayMetrics.DENSITY_XHIGH
        } else if (density == DisplayMetrics.DENSITY_HIGH) {
            return DisplayMetrics.DENSITY_XXHIGH
        } else if (density == DisplayMetrics.DENSITY_XHIGH) {
            return DisplayMetrics.DENSITY_XXXHIGH
        } else if (density == DisplayMetrics.DENSITY_XXHIGH || density == DisplayMetrics.DENSITY_XXXHIGH) {
            return density
        }
        return DisplayMetrics.DENSITY_XXXHIGH
    }

    /**
     * On xxhdpi/xxxhdpi screens, uses the "x2_" prefixed drawable when one exists.
     */
    private fun getBigEmojiResource(): Int {
        val displayMetrics: DisplayMetrics
        val density: Int
        var resource: Int

        displayMetrics = context!!.resources.displayMetrics
        density = displayMetrics.densityDpi

        if (density == DisplayMetrics.DENSITY_XXXHIGH || density == DisplayMetrics.DENSITY_XXHIGH) {
            // getBigScaleResource returns 0 when no variant exists; in that case the original
            // resource is used below.
            resource = getBigScaleResource(this.resource)
            if (resource != 0) {
                return resource
            }
        }
        return this.resource
    }

    private fun getBigScaleResource(resource: Int): Int {
        val name: String
        val type: String
        val idPackage: String

        // Example: entry name "emoji_a" becomes "x2_emoji_a", looked up under the original's
        // resource type and package.
        name = "x" + SCALE_FACTOR.toString() + "_" + context!!.resources.getResourceEntryName(resource)
        type = context.resources.getResourceTypeName(resource)
        idPackage = context.resources.getResourcePackageName(resource)

        return context.resources.getIdentifier(name, type, idPackage)
    }
}
