/*
 * Reads the device's MediaStore images into PhotoSelectModel objects. Every list read goes through
 * query, which fetches the PROJECTION columns sorted by DATE_TAKEN descending; the date variant
 * only adds a DATE_TAKEN range. getPhotoFromUri reads one row with the same columns.
 */
package jp.welvovan.karte.infra.repository.gallery

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import jp.welvovan.karte.models.photo_select.PhotoSelectModel
import java.util.ArrayList
import java.util.Calendar

/** Photos of the device's gallery (MediaStore images), newest first. */
class GalleryRepositoryImpl(private val context: Context) : GalleryRepository {

    override fun getGalleryPhotos(): ArrayList<PhotoSelectModel> = query(null, null)

    // The photos taken on the day of date (milliseconds); every photo when date is null.
    override fun getGalleryPhotosByDate(date: Long?): ArrayList<PhotoSelectModel> {
        if (date == null) {
            return getGalleryPhotos()
        }
        // Start is local midnight of the day that date falls on, in the default time zone. For
        // example, a date at 15:30 gives a start of 00:00 that day and an end of 00:00 the next
        // day, and the selection keeps DATE_TAKEN in that half-open range.
        val start = Calendar.getInstance().apply {
            timeInMillis = date
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // clone leaves start untouched. Adding one DAY_OF_MONTH rolls over month and year ends,
        // and on a daylight-saving day the range is 23 or 25 hours long.
        val end = (start.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }
        return query(
            "${MediaStore.Images.Media.DATE_TAKEN} >= ? AND ${MediaStore.Images.Media.DATE_TAKEN} < ?",
            arrayOf(start.timeInMillis.toString(), end.timeInMillis.toString())
        )
    }

    /**
     * Null when the resolver gives no cursor or the URI has no row; use closes the cursor either
     * way.
     */
    override fun getPhotoFromUri(uri: Uri): PhotoSelectModel? =
        context.contentResolver.query(uri, PROJECTION, null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) PhotoSelectModel(cursor) else null
        }

    private fun query(selection: String?, selectionArgs: Array<String>?): ArrayList<PhotoSelectModel> {
        val photos = ArrayList<PhotoSelectModel>()
        // A null cursor leaves the list empty, so callers never get null.
        context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            PROJECTION,
            selection,
            selectionArgs,
            "${MediaStore.Images.Media.DATE_TAKEN} DESC"
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                photos.add(PhotoSelectModel(cursor))
            }
        }
        return photos
    }

    private companion object {
        /**
         * These are the columns PhotoSelectModel reads from each row; both query paths use them.
         */
        val PROJECTION = arrayOf(
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.DATE_MODIFIED
        )
    }
}
