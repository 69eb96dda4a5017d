/*
 * Copies edited text into one field of the medicine screen's model. MedicineFieldTextWatcher turns
 * each edit into a string, using the empty string for a null Editable, and hands it to its lambda;
 * each subclass binds that lambda to one field of activity.viewModel.medicine. The medicine is
 * looked up again at every edit, so the text goes to whichever model the view model holds at that
 * moment.
 */
package jp.welvovan.karte.presentation.ui.home.medicine_function.register.prescription.medicine

import android.text.Editable
import android.text.TextWatcher

/** A field of the medicine as typed, stored in the screen's model. */
open class MedicineFieldTextWatcher(private val onText: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = onText(s?.toString().orEmpty())
}

class MedicineNameTextWatcher(activity: MedicineRegisterActivity) : MedicineFieldTextWatcher({ activity.viewModel.medicine.name = it })

class MedicineDoseTextWatcher(activity: MedicineRegisterActivity) : MedicineFieldTextWatcher({ activity.viewModel.medicine.dose = it })

class MedicineAmountTextWatcher(activity: MedicineRegisterActivity) : MedicineFieldTextWatcher({ activity.viewModel.medicine.dispensingVolume = it })
