package jp.welvovan.karte.utils

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.provider.MediaStore
import java.io.File

/** The app's image files: photos of the device's gallery read, scaled down and copied into the app's files. */
object ImageFileUtils {

    /** The longest side, in pixels, of a food photo as it is uploaded. */
    private const val FOOD_IMAGE_MAX_SIZE = 1280

    /** The image file at [path] as a bitmap, or null when it can't be read. */
    @JvmStatic
    fun loadBitmap(path: String): Bitmap? = BitmapFactory.decodeFile(path)

    /** The gallery photo [id] (or the file at [path]) scaled down to at most [maxSize] pixels a side. */
    @JvmStatic
    fun loadBitmap(maxSize: Int, id: Long, context: Context, path: String): Bitmap? = decodeBitmap(maxSize, id, context, path)

    /** Same as [loadBitmap]; null when the photo can't be read. */
    @JvmStatic
    fun decodeBitmap(maxSize: Int, id: Long, context: Context, path: String): Bitmap? {
        val bytes = readBytes(context, id, path) ?: return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, bounds)
        var sampleSize = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / sampleSize > maxSize) sampleSize *= 2
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size, BitmapFactory.Options().apply { inSampleSize = sampleSize })
    }

    /** Copies the gallery photo [id] (or the file at [path]) into the app's files as [fileName]; true when written. */
    @JvmStatic
    fun saveFoodImage(context: Context, id: Long, fileName: String, path: String, format: Bitmap.CompressFormat): Boolean {
        val bitmap = decodeBitmap(FOOD_IMAGE_MAX_SIZE, id, context, path) ?: return false
        return context.openFileOutput(fileName, Context.MODE_PRIVATE).use { bitmap.compress(format, 90, it) }
            .also { bitmap.recycle() }
    }

    /** Deletes the app's files whose names start with [prefix]. */
    @JvmStatic
    fun removeStorageImages(context: Context, prefix: String) {
        context.filesDir.listFiles { file -> file.name.startsWith(prefix) }?.forEach { it.delete() }
    }

    /** The bytes of the file at [path], else of the gallery's photo [id]. */
    private fun readBytes(context: Context, id: Long, path: String): ByteArray? = try {
        val file = File(path)
        if (file.canRead()) file.readBytes()
        else context.contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))?.use { it.readBytes() }
    } catch (e: Exception) {
        null
    }
}
