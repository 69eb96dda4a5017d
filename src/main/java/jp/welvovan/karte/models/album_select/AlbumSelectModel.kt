/*
 * Builds a serializable image or album entry from one row of a MediaStore cursor. Both
 * constructors start from the defaults, walk every column name of the row and copy each recognised
 * image column into its property, ignoring the rest. Null string columns become "", except the
 * bucket id, which stays null. The first constructor also takes any other column whose name
 * contains "count" as the count; the second ignores such columns and uses its argument.
 */
package jp.welvovan.karte.models.album_select

import android.database.Cursor
import android.provider.MediaStore
import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class AlbumSelectModel(
    var bucketId: String? = null,
    var bucketDisplayName: String = "",
    var id: Long = 0,
    var mimeType: String = "",
    var data: String = "",
    var dateTaken: Long = 0,
    var dateModified: Long = 0,
    var count: Int = 0
): Serializable {
    /**
     * Reads only the row the cursor currently points at, so the caller must move the cursor onto a
     * row first.
     */
    constructor(cursor: Cursor) : this() {
        cursor.columnNames.forEach { columnNames ->
            val index = cursor.getColumnIndex(columnNames)
            when(columnNames) {
                MediaStore.Images.Media._ID -> id = cursor.getLong(index)
                MediaStore.Images.Media.DATE_TAKEN -> dateTaken = cursor.getLong(index)
                MediaStore.Images.Media.DATE_MODIFIED -> dateModified = cursor.getLong(index)
                MediaStore.Images.Media.DATA -> data = cursor.getString(index) ?: ""
                MediaStore.Images.Media.MIME_TYPE -> mimeType = cursor.getString(index) ?: ""
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME -> bucketDisplayName = cursor.getString(index) ?: ""
                MediaStore.Images.ImageColumns.BUCKET_ID -> bucketId = cursor.getString(index)
                // 集計列（列名に "count" を含む）
                else -> if (columnNames.contains("count"))
                    count = cursor.getInt(index)
            }
        }
    }
    constructor(count: Int, cursor: Cursor) : this() {
        cursor.columnNames.forEach { columnNames ->
            val index = cursor.getColumnIndex(columnNames)
            when(columnNames) {
                MediaStore.Images.Media._ID -> id = cursor.getLong(index)
                MediaStore.Images.Media.DATE_TAKEN -> dateTaken = cursor.getLong(index)
                MediaStore.Images.Media.DATE_MODIFIED -> dateModified = cursor.getLong(index)
                MediaStore.Images.Media.DATA -> data = cursor.getString(index) ?: ""
                MediaStore.Images.Media.MIME_TYPE -> mimeType = cursor.getString(index) ?: ""
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME -> bucketDisplayName = cursor.getString(index) ?: ""
                MediaStore.Images.ImageColumns.BUCKET_ID -> bucketId = cursor.getString(index)
            }
        }
        // Set after the loop, so the argument always decides the count, whatever columns the
        // cursor has.
        this.count = count
    }
}
