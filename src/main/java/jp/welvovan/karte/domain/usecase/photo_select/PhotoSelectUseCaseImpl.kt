/*
 * Lists gallery photos, optionally only those of one album: the long id is turned into a string
 * and compared with each photo's bucket id. Example: 42 keeps the photos whose bucketId is "42".
 */
package jp.welvovan.karte.domain.usecase.photo_select

import javax.inject.Inject
import jp.welvovan.karte.infra.repository.gallery.GalleryRepository
import jp.welvovan.karte.models.photo_select.PhotoSelectModel

class PhotoSelectUseCaseImpl @Inject constructor(
    private val galleryRepository: GalleryRepository
) : PhotoSelectUseCase {
    // The photos of one album (bucket id), or of all albums for null.
    override fun listPhotoSelects(relateRecordId: Long?): List<PhotoSelectModel> =
        galleryRepository.getGalleryPhotos().filter { relateRecordId == null || it.bucketId == relateRecordId.toString() }
}
