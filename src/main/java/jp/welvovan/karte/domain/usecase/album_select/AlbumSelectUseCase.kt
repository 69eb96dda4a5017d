/*
 * Contract that returns album choices as a plain list, without suspending.
 */
package jp.welvovan.karte.domain.usecase.album_select

import jp.welvovan.karte.models.album_select.AlbumSelectModel

interface AlbumSelectUseCase {
    fun getAlbums(): List<AlbumSelectModel>
}
