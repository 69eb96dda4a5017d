/*
 * Starts the terms-of-service screen in family-doctor mode for the clinic being registered, and
 * waits for its result under DEFAULT_CODE.
 */
package jp.welvovan.karte.ui.activity

import android.view.View
import jp.welvovan.karte.models.disclosure.DisclosureModel
import jp.welvovan.karte.presentation.ui.terms_service.new_register.NewRegisterTermsOfServiceActivity
import jp.welvovan.karte.presentation.ui.terms_service.new_register.TermsOfServiceType

/**
 * The confirm button of ConfirmRegisterClinicActivity: shows the family-doctor terms for the chosen
 * clinic; their consent comes back as "consent_request" to onActivityResult (request DEFAULT_CODE),
 * which sends the registration.
 */
class ClinicRegisterClickListener(
    private val activity: ConfirmRegisterClinicActivity,
    private val clinicName: String
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // The terms screen gets a DisclosureModel built from the clinic name alone, which is all
        // this listener holds.
        val intent = NewRegisterTermsOfServiceActivity.Launcher.createIntent(
            activity, null, DisclosureModel(name = clinicName), TermsOfServiceType.FamilyDoctor
        )
        activity.startActivityForResult(intent, ConfirmRegisterClinicActivity.DEFAULT_CODE)
    }
}
