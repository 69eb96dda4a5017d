/*
 * Parcelable so it can travel in Bundles; its name doubles as the Epoxy row id in
 * DiseasesLevelController.
 */
package jp.welvovan.karte.presentation.ui.diseases.level

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class DiseasesLevelState(
    val name: String,
    val categoryCode: String,
    val lowerFlag: Int,
    val sortNo: Int,
    val level: Int,
    val isSelected: Boolean
) : Parcelable
