package ch.beekeeper.sdk.ui.utils.glide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

/**
 * Crops the image to a circle, as used for avatars. The source is centre-cropped first, so its
 * aspect ratio is kept and the shorter side fills the circle.
 */
class RoundImageTransformation(context: Context) : BitmapTransformation(context) {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = toTransform

        // The circle fits the smaller output side, for example 100x80 gives an 80 px circle.
        val size = Math.min(outWidth, outHeight)

        val bitmap = pool.get(size, size, Bitmap.Config.ARGB_8888)
            ?: Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)

        // Scale so the source covers the whole square, then centre the overflow.
        val scale = Math.max(size.toFloat() / source.width, size.toFloat() / source.height)
        val dx = (size - source.width * scale) / 2f
        val dy = (size - source.height * scale) / 2f
        val matrix = Matrix()
        matrix.setScale(scale, scale)
        matrix.postTranslate(dx, dy)

        val shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        shader.setLocalMatrix(matrix)

        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = shader

        val canvas = Canvas(bitmap)
        // A reused pool bitmap may hold old pixels, so the corners are cleared first.
        canvas.drawARGB(0, 0, 0, 0)
        val radius = size / 2f
        canvas.drawCircle(radius, radius, radius, paint)

        return bitmap
    }

    override fun getId(): String {
        return javaClass.name
    }

}
