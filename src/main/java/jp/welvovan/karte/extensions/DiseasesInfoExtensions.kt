/*
 * Maps each server disease response to a screen state, one to one and in order; an empty list
 * gives an empty list.
 */
package jp.welvovan.karte.extensions

import jp.welvovan.karte.models.diseases.DiseasesResponse
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseaseStatusType
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseasesInfoState

/** The diseases the server returned, as the states the screens show and edit. */
fun List<DiseasesResponse>.toDiseasesInfoStates(): List<DiseasesInfoState> = map {
    // Fields are copied unchanged except the status id, which findByStatusId turns into a
    // DiseaseStatusType. The four level category codes carry over as they are.
    DiseasesInfoState(
        id = it.id,
        diseaseName = it.diseaseName,
        diseaseType = DiseaseStatusType.findByStatusId(it.diseaseStatus),
        diseaseStartYear = it.diseaseStartYear,
        diseaseStartMonth = it.diseaseStartMonth,
        diseaseEndYear = it.diseaseEndYear,
        diseaseEndMonth = it.diseaseEndMonth,
        memo = it.memo,
        diseaseLevel1CategoryCode = it.diseaseLevel1CategoryCode,
        diseaseLevel2CategoryCode = it.diseaseLevel2CategoryCode,
        diseaseLevel3CategoryCode = it.diseaseLevel3CategoryCode,
        diseaseLevel4CategoryCode = it.diseaseLevel4CategoryCode
    )
}
