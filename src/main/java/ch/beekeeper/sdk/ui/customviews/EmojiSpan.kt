/*
 * A text replacement span that draws an emoji from a drawable resource instead of glyphs. getSize
 * reserves a square slightly larger than the emoji size and sets the line's font metrics to fit
 * it. draw centres the drawable vertically and scales it to that size. The drawable is held by a
 * WeakReference, so it can be reloaded after garbage collection.
 */
package ch.beekeeper.sdk.ui.customviews

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

import ch.beekeeper.sdk.ui.utils.extensions.drawable

import java.lang.ref.WeakReference

open class EmojiSpan(val context: Context, val resource: Int) : ReplacementSpan() {

    private var drawableReference: WeakReference<Drawable>? = null

    private fun getCachedDrawable(): Drawable {
        var drawable = drawableReference?.get()
        if (drawable == null) {
            drawable = loadDrawable()
            drawableReference = WeakReference(drawable)
        }
        return drawable
    }

    private fun loadDrawable(): Drawable {
        val drawable = loadEmojiDrawable()
        // Bounds are set to the drawable's natural size; draw then scales from that height.
        drawable.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)
        return drawable
    }

    protected open fun loadEmojiDrawable() = context.drawable(resource)

    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val size = (getEmojiSize() * PADDING_FACTOR).toInt()
        if (fm != null) {
            // With an emoji size of 64, size is 70 (70.4 truncated), top is -ceil(52.5) = -53, and
            // bottom is 17, so about three quarters of the box sits above the baseline.
            fm.top = -Math.ceil((size * BASELINE_OFFSET_FACTOR).toDouble()).toInt()
            fm.bottom = fm.top + size
            fm.ascent = fm.top
            fm.descent = fm.bottom
        }
        return size
    }

    protected open fun getEmojiSize(): Int {
        // emojiSize lives in the companion object, so the first resource measured sets the size
        // for every EmojiSpan instance afterwards.
        if (emojiSize == 0) {
            emojiSize = context.drawable(resource).intrinsicWidth
        }
        return emojiSize
    }

    override fun draw(
        canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int,
        bottom: Int, paint: Paint
    ) {
        val drawable = getCachedDrawable()

        val transY = (bottom - top - getEmojiSize()) / 2 // center the drawable vertically
        val drawableHeight = drawable.bounds.bottom - drawable.bounds.top
        // Scales the drawable's natural height to the shared emoji size, for example 64 / 128 =
        // 0.5.
        val scale = getEmojiSize().toFloat() / drawableHeight
        // save and restore keep the translate and scale from affecting later drawing on the same
        // canvas.
        canvas.save()
        canvas.translate(x, (top + transY).toFloat())
        canvas.scale(scale, scale)
        drawable.draw(canvas)
        canvas.restore()
    }

    companion object {
        private const val BASELINE_OFFSET_FACTOR = 0.75f
        private const val PADDING_FACTOR = 1.1f
        private var emojiSize = 0
    }
}
