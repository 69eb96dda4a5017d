/*
 * The tapped index is always stored in selectedIndex. The last row asks for the other-unit editor;
 * any other row sets selectedCapacityUnit and asks to finish. For example, with 5 units, index 4
 * opens the editor and index 2 finishes with the third unit.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.capacity_unit_select

import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.TextListAdapter

/** The capacity units; the last one ("other") asks for the unit's text, any other is chosen at once. */
class CapacityUnitAdapter(viewModel: MedicineCapacityUnitSelectViewModel) : TextListAdapter(
    { viewModel.capacityUnitList.toList() }, { viewModel.selectedIndex }, {
        viewModel.selectedIndex = it
        if (it == viewModel.capacityUnitList.size - 1) viewModel.otherEditRequest.value = true
        else {
            viewModel.selectedCapacityUnit = viewModel.capacityUnitList[it]
            viewModel.finishRequest.value = true
        }
    })
