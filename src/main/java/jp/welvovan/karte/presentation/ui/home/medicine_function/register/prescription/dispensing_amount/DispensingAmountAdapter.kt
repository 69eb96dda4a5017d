/*
 * The marked row is the index of the current dispensingAmountUnit, or no row if that unit is
 * absent, since indexOf then gives -1. A tap stores the tapped unit and posts dispensingConfirmed.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.dispensing_amount

import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.TextListAdapter

/** The dispensing units; a tap chooses one. */
class DispensingAmountAdapter(viewModel: MedicineDispensingAmountSelectViewModel) : TextListAdapter(
    { viewModel.dispensingAmountList.toList() }, { viewModel.dispensingAmountList.indexOf(viewModel.dispensingAmountUnit) }, {
        viewModel.dispensingAmountUnit = viewModel.dispensingAmountList[it]
        viewModel.dispensingConfirmed.value = true
    })
