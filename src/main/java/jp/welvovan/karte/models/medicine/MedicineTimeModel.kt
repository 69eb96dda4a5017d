/*
 * Only isSelected can change, and it starts false; id defaults to 0.
 */
package jp.welvovan.karte.models.medicine

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class MedicineTimeModel(
    val id: Int = 0,
    val type: Int,
    val label: String,
    var isSelected: Boolean = false,
) : Serializable
