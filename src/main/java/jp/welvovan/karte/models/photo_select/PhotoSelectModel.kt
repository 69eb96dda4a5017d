/*
 * Holds one media row's fields and fills them from a MediaStore cursor row. The cursor constructor
 * starts from the defaults and overwrites only the fields whose columns the cursor carries.
 */
package jp.welvovan.karte.models.photo_select

import android.database.Cursor
import android.provider.MediaStore
import androidx.annotation.Keep
import java.io.Serializable

/**
 * Photo Select Item Model
 */
@Keep
data class PhotoSelectModel(
    var bucketId: String = "",
    var bucketDisplayName: String = "",

    var id: Long = 0,
    var mimeType: String = "",
    var data: String = "",
    var dateTaken: Long = 0,
    var dateModified: Long = 0,
    var duration: Long = 0,
) : Serializable {

    /**
     * Reads only the cursor's current row, so the caller must move the cursor to a row first.
     * Columns not named below are ignored.
     */
    constructor(cursor: Cursor):this(){
        for(name in cursor.columnNames){
            val index = cursor.getColumnIndex(name)
            when(name){
                // Null strings become empty strings so these fields stay non-null.
                MediaStore.Images.Media.BUCKET_ID -> this.bucketId = cursor.getString(index) ?: ""
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME -> this.bucketDisplayName =cursor.getString(index) ?: ""
                MediaStore.Images.Media._ID -> this.id = cursor.getLong(index)
                MediaStore.Images.Media.MIME_TYPE -> this.mimeType = cursor.getString(index) ?: ""
                MediaStore.Images.Media.DATA -> this.data = cursor.getString(index) ?: ""
                MediaStore.Images.Media.DATE_TAKEN -> this.dateTaken = cursor.getLong(index)
                MediaStore.Images.Media.DATE_MODIFIED -> this.dateModified = cursor.getLong(index)
                // When the cursor has no duration column, duration keeps its default of 0.
                MediaStore.Video.Media.DURATION -> this.duration = cursor.getLong(index)
            }
        }
    }

}
