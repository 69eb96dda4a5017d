/*
 * Parcelable snapshot of one disease entry, holding its name, status, start and end year and
 * month, memo and four category codes. It also builds a display string for the period from those
 * dates.
 */
package jp.welvovan.karte.presentation.ui.mypage.user_info

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DiseasesInfoState(
    val id: Int? = null,
    val diseaseName: String? = null,
    val diseaseType: DiseaseStatusType? = null,
    val diseaseStartYear: Int? = null,
    val diseaseStartMonth: Int? = null,
    val diseaseEndYear: Int? = null,
    val diseaseEndMonth: Int? = null,
    val memo: String? = null,
    val diseaseLevel1CategoryCode: String = "",
    val diseaseLevel2CategoryCode: String = "",
    val diseaseLevel3CategoryCode: String = "",
    val diseaseLevel4CategoryCode: String? = null
) : Parcelable {

    /**
     * 次の2パターンの表示フォーマットとする
     * ・経過観察・回復 ⇒ [diseaseStartYear] [diseaseStartMonth] [diseaseEndYear] [diseaseEndMonth]
     * ・治療中 ⇒ [diseaseStartYear] [diseaseStartMonth]
     */
    val formatPeriod: String
        get() {
            // Missing date parts become "-" so that every slot still appears; for example, start
            // year 2020 with no month gives "2020年-月".
            val startYear = diseaseStartYear ?: "-"
            val startMonth = diseaseStartMonth ?: "-"
            val endYear = diseaseEndYear ?: "-"
            val endMonth = diseaseEndMonth ?: "-"

            // Only UNDER_TREATMENT drops the end part. A null diseaseType takes the else branch
            // and shows an end anyway, for example "2020年4月〜-年-月".
            val end = if (diseaseType == DiseaseStatusType.UNDER_TREATMENT) "" // 治療中の場合のフォーマット
            else "〜${endYear}年${endMonth}月"
            
            return "${startYear}年${startMonth}月$end"
        }
}
