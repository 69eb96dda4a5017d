/*
 * Activity result callbacks for the medical institution info screen. The first registers the
 * institution as the family doctor after the terms screen returns an agreement. The second passes
 * a prescription result up and closes this screen.
 */
package jp.welvovan.karte.presentation.ui.medical_institution

import android.app.Activity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback

/** The terms screen's answer: once agreed (consent_request), the institution is registered as the family doctor. */
class TermsLauncherCallback(private val activity: MedicalInstitutionInfoActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // Both RESULT_OK and a true consent_request extra are required; a missing intent or
        // missing extra counts as not agreed.
        if (result.resultCode == Activity.RESULT_OK && result.data?.getBooleanExtra("consent_request", false) == true) {
            activity.viewModel.registerFamilyDoctor()
        }
    }
}

/** The prescription transmit's answer: a sent prescription (99) ends the search too, as the result screen does. */
class PrescriptionLauncherCallback(private val activity: MedicalInstitutionInfoActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == 99) {
            // The child's result code and data are passed up unchanged before finishing, so the
            // caller receives 99 as if it came from this screen.
            activity.setResult(99, result.data)
            activity.finish()
        }
    }
}
