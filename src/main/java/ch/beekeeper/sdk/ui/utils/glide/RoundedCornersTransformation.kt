/*
 * Glide bitmap transformation that stretches the source onto an outWidth by outHeight bitmap and
 * clips it to corners rounded by cornerRadius pixels.
 */
package ch.beekeeper.sdk.ui.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

class RoundedCornersTransformation(context: Context, private val cornerRadius: Int) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = toTransform

        val w = source.width
        val h = source.height

        // Reuses a pooled bitmap of the target size when Glide has one, and otherwise allocates a
        // new one.
        val bitmap = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)

        val canvas = Canvas(bitmap)
        val paint = Paint()
        val srcRect = Rect(0, 0, w, h)
        // Mapping the whole source rect onto the whole destination rect stretches the image to the
        // output size without keeping its aspect ratio.
        val dstRect = Rect(0, 0, outWidth, outHeight)
        val rectF = RectF(dstRect)

        canvas.drawARGB(0, 0, 0, 0)

        paint.isAntiAlias = true
        paint.color = -0x1

        canvas.drawRoundRect(rectF, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)

        // SRC_ATOP keeps source pixels only where the rounded rectangle was drawn, so the cut-off
        // corners stay transparent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        canvas.drawBitmap(source, srcRect, dstRect, paint)

        return bitmap
    }

    override fun getId(): String {
        return javaClass.name
    }

}
