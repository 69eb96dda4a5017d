/*
 * Result callback of the conditions screen. It branches on the result code and acts on the
 * activity's view model, its binding, or the activity's own result.
 */
package jp.welvovan.karte.presentation.ui.search_medical_institution

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import jp.welvovan.karte.models.medical_institution.MedicalSubjectsModel
import jp.welvovan.karte.models.medical_institution.SearchConditionsModel

/**
 * Answers to the conditions screen: the subjects picked (101, CATEGORY_KEY) replace the selection; a result screen
 * closed for good (99) or a pharmacy chosen for the prescription transmit (100) closes the search too, handing the
 * answer on; one left by back hands its conditions back to this screen.
 */
class SearchConditionsResultCallback(private val activity: SearchConditionsActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val viewModel = activity.viewModel
        when (result.resultCode) {
            101 -> {
                // Clearing first makes the returned list replace the old selection. A missing or
                // non-list extra leaves the selection empty, and items that are not
                // MedicalSubjectsModel are skipped.
                viewModel.getSelectedSubjects().clear()
                (result.data?.getSerializableExtra("CATEGORY_KEY") as? ArrayList<*>)?.forEach {
                    if (it is MedicalSubjectsModel) viewModel.getSelectedSubjects().add(it)
                }
                viewModel.updateSubSubjectsText()
                // invalidateAll rebinds every binding expression, so the updated subject text
                // shows.
                activity.binding.invalidateAll()
            }
            99, 100 -> {
                // The code and intent pass through unchanged, so the caller gets the result
                // screen's own answer.
                activity.setResult(result.resultCode, result.data)
                activity.finish()
            }
            else -> (result.data?.getSerializableExtra("conditions") as? SearchConditionsModel)?.let { viewModel.applyConditions(it) }
        }
    }
}
