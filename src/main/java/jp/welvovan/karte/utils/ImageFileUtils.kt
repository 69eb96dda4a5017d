package jp.welvovan.karte.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File

/** Reading, scaling and saving the images picked for a prescription. */
object ImageFileUtils {

    /** The image file at [path], or null when it can't be read. */
    @JvmStatic
    fun loadBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** The image file at [path], scaled down (by powers of two) until its longer side is at most [maxSize]. */
    @JvmStatic
    fun loadBitmap(maxSize: Int, imageId: Long, context: Context, path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > maxSize) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** Saves the image at [bitmap] (a file path), scaled to at most 3000 pixels, as [fileName] in the app's files; returns that file. */
    @JvmStatic
    fun saveImageFile(mContext: Context, imageId: Long, fileName: String, bitmap: String, format: Bitmap.CompressFormat): File {
        val image = loadBitmap(3000, imageId, mContext, bitmap) ?: throw IllegalArgumentException("no image at $bitmap")
        val file = File(mContext.filesDir, fileName)
        file.outputStream().use { if (!image.compress(format, 90, it)) throw IllegalStateException("image not saved") }
        return file
    }

    /** Deletes the app's files whose names start with [prefix]. */
    @JvmStatic
    fun deleteTmpFiles(context: Context, prefix: String) {
        context.filesDir.listFiles()?.filter { it.name.startsWith(prefix) }?.forEach { it.delete() }
    }
}
