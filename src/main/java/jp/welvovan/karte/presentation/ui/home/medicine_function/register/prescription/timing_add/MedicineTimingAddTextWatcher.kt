package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.timing_add

import jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine.MedicineFieldTextWatcher

/** The timing's name as typed: saving is possible once it has some text. */
class MedicineTimingAddTextWatcher(activity: MedicineTimingAddActivity) :
    MedicineFieldTextWatcher({ activity.binding.saveButton.isEnabled = it.isNotBlank() })
