/*
 * Turns the flat photo list into albums, in the order each bucket first appears.
 */
package jp.welvovan.karte.domain.usecase.album_select

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.gallery.GalleryRepository
import jp.welvovan.karte.models.album_select.AlbumSelectModel

class AlbumSelectUseCaseImpl @Inject constructor(
    private val galleryRepository: GalleryRepository
) : AlbumSelectUseCase {
    // One album per bucket, shown by its first photo, with the number of photos it holds.
    override fun getAlbums(): List<AlbumSelectModel> =
        galleryRepository.getGalleryPhotos().groupBy { it.bucketId }.map { (bucketId, photos) ->
            val cover = photos.first()
            // groupBy keeps repository order within a bucket, so the cover is the bucket's first
            // photo as listed. No group is empty, so first() cannot fail.
            AlbumSelectModel(bucketId, cover.bucketDisplayName, cover.id, cover.mimeType, cover.data,
                cover.dateTaken, cover.dateModified, photos.size)
        }
}
