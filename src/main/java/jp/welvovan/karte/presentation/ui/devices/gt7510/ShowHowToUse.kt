/*
 * Opens a usage guide in whichever app handles a VIEW intent, chosen by the expected model, and is
 * wired to the how-to-use button.
 */
package jp.welvovan.karte.presentation.ui.devices.gt7510

import android.content.Intent
import android.net.Uri

internal class ShowHowToUse(
    private val activity: Gt7510Activity
) : Function1<Boolean, Unit> {
    /**
     * The argument is ignored. The guide follows the expected model, unlike the data handling,
     * which follows the actual one.
     */
    override fun invoke(it: Boolean) {
        with(activity) {
            val uri =
                if (expectedDeviceModel == "7510B") {
                    Uri.parse("https://docs.example/pdf/arkray_glucocard_prime_android.pdf")
                } else {
                    Uri.parse("https://docs.example/pdf/sanwakagaku_aqua_android.pdf")
                }
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        }
    }
}
