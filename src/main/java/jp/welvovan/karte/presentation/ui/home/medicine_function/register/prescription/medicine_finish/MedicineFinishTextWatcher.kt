package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine_finish

import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineFieldTextWatcher

/** The "other" reason's text as typed, stored as the finish note. */
class MedicineFinishTextWatcher(activity: MedicineFinishActivity) : MedicineFieldTextWatcher({ activity.viewModel.reasonNote = it })
