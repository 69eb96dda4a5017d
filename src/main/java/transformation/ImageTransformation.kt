/*
 * A Glide bitmap transformation that turns wide images a quarter turn clockwise and passes all
 * others through.
 */
package transformation

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/** Shows a landscape picture upright: turned by 90 degrees, as the viewer does with a stored one. */
class ImageTransformation : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Portrait and square bitmaps are returned as they are.
        if (toTransform.width <= toTransform.height) return toTransform
        val matrix = Matrix().apply { postRotate(90f) }
        // A new bitmap is made with filtering on; for example, a 400×300 image comes out 300×400.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The disk cache key, equals and hashCode all depend on the class alone. Every instance
        // therefore counts as the same transformation, and cached results are shared between
        // instances.
        messageDigest.update(ImageTransformation::class.java.name.toByteArray())
    }

    override fun equals(other: Any?) = other is ImageTransformation

    override fun hashCode() = ImageTransformation::class.java.name.hashCode()
}
