/*
 * Starts the medical institution QR reader activity from the fragment; requireActivity throws if
 * the fragment is detached.
 */
package jp.welvovan.karte.presentation.ui.mypage

import android.content.Intent
import jp.welvovan.karte.presentation.ui.payment.MedicalInstitutionQRReadActivity

internal class OpenQrCameraScreen(private val fragment: MyPageFragment): () -> Unit {
    override fun invoke() {
        val activity = fragment.requireActivity()
        val startI = Intent(activity, MedicalInstitutionQRReadActivity::class.java)
        fragment.startActivity(startI)
    }
}
