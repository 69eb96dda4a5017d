package jp.welvovan.karte.models.eventbus

import androidx.annotation.Keep
import jp.welvovan.karte.presentation.ui.photo_select.SelectModeType
import java.io.Serializable

/**
 * kotlin.Pair is Serializable, so each Long and String pair can be serialized along with the
 * SelectModeType.
 */
@Keep
data class PhotoSelectedEvent(
    val selectMode: SelectModeType,
    val selectedPhoto: List<Pair<Long, String>>
) : Serializable
