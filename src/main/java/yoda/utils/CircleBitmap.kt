/*
 * Loads a url into an ImageView through Glide, circle-cropping the image and then stroking a ring
 * just inside its edge. The border width comes in dp and is turned into pixels before the
 * transformation is built. equals, hashCode and the disk cache key all come from width and colour,
 * so Glide caches results separately for each border.
 */
package yoda.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/**
 * Loads images cropped to a circle with a ring of a given width and color around them.
 */
object CircleBitmap {

    @JvmStatic
    fun loadCircularImage(imageView: ImageView, url: String?, borderWidth: Float, borderColor: Int) {
        // Scales the dp width by screen density, so 2 dp at density 3 becomes a 6 px stroke.
        Glide.with(imageView).load(url)
            .transform(CircleWithBorder(borderWidth * imageView.resources.displayMetrics.density, borderColor))
            .into(imageView)
    }

    private class CircleWithBorder(private val borderWidth: Float, private val borderColor: Int) :
        BitmapTransformation() {

        override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
            val circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight)
            // The ring is drawn straight onto the cropped bitmap, so no second bitmap is taken
            // from the pool.
            val canvas = Canvas(circle)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = borderColor
                strokeWidth = borderWidth
            }
            // A stroke is centred on its path, so the radius is cut by half the width to keep the
            // ring inside. For a 100 px bitmap and a 6 px border, the radius is 47 and the ring
            // spans 44 to 50.
            val radius = (minOf(circle.width, circle.height) - borderWidth) / 2f
            canvas.drawCircle(circle.width / 2f, circle.height / 2f, radius, paint)
            return circle
        }

        override fun updateDiskCacheKey(messageDigest: MessageDigest) {
            messageDigest.update("CircleWithBorder$borderWidth$borderColor".toByteArray())
        }

        override fun equals(other: Any?): Boolean =
            other is CircleWithBorder && other.borderWidth == borderWidth && other.borderColor == borderColor

        override fun hashCode(): Int = "CircleWithBorder$borderWidth$borderColor".hashCode()
    }
}
