/*
 * Builds one selectable row per DiseaseStatusType in declaration order and marks the row whose
 * statusId equals selectedId. The final row is flagged as last, and a row tap forwards that row's
 * status to onSelectClick.
 */
package jp.welvovan.karte.presentation.ui.diseases.dialog

import com.airbnb.epoxy.EpoxyController
import jp.welvovan.karte.presentation.ui.mypage.user_info.DiseaseStatusType
import jp.welvovan.karte.SelectDiseasesStatusBindingModel_ as DiseaseStatusItemBindingModel

class SelectDiseasesStatusController(
    private val selectedId: Int?,
    private val onSelectClick: (DiseaseStatusType) -> Unit,
) : EpoxyController() {
    init {
        // Epoxy drops models that reuse an ID, and rows here are keyed by statusId.
        setFilterDuplicates(true)
    }

    override fun buildModels() {
        // A null selectedId matches no row, so nothing is marked.
        DiseaseStatusType.values().forEachIndexed { index, status ->
            add(
                DiseaseStatusItemBindingModel()
                    .id(status.statusId)
                    .isLast(index == DiseaseStatusType.values().size - 1)
                    .isSelected(status.statusId == selectedId)
                    .status(status)
                    .onSelectClick { model, _, _, _ ->
                        onSelectClick(model.status())
                    }
            )
        }
    }
}
