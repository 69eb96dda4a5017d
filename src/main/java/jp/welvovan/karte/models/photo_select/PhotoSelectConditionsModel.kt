package jp.welvovan.karte.models.photo_select

import androidx.annotation.Keep
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import java.io.Serializable

/**
 * Photo Select Conditions
 */
@Keep
data class PhotoSelectConditionsModel(
    var selectMode: SelectModeType = SelectModeType.SINGLE,

    var selectedNowNum: Int = 0,
    var selectItemMaxNum: Int = 1,

) : Serializable
