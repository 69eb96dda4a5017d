/*
 * Reads gallery photos synchronously into mutable lists. The date lookup accepts a null date, and
 * the URI lookup may return null.
 */
package jp.welvovan.karte.infra.repository.gallery

import android.net.Uri
import jp.welvovan.karte.models.photo_select.PhotoSelectModel
import java.util.ArrayList

interface GalleryRepository {

    // ギャラリーから写真を取得
    fun getGalleryPhotos(): ArrayList<PhotoSelectModel>

    // ギャラリーから日時で取得
    fun getGalleryPhotosByDate(date: Long?): ArrayList<PhotoSelectModel>

    // 写真をURIから取得
    fun getPhotoFromUri(uri: Uri): PhotoSelectModel?
}
