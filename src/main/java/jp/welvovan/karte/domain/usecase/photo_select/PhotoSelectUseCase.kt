/*
 * Declares one query that returns photo-select models for a nullable related record id.
 */
package jp.welvovan.karte.domain.usecase.photo_select

import jp.welvovan.karte.models.photo_select.PhotoSelectModel

interface PhotoSelectUseCase {
    fun listPhotoSelects(relateRecordId: Long?): List<PhotoSelectModel>
}
