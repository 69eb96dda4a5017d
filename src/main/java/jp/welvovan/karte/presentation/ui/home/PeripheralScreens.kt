package jp.welvovan.karte.presentation.ui.home

import android.content.Context
import android.content.Intent
import jp.welvovan.karte.devices.omron_connect.OmronConnectActivity
import jp.welvovan.karte.ui.fragment.PeripheralItem

/** The screen each peripherals row opens (rows whose devices are not in the build open nothing). */
object PeripheralScreens {

    fun intentFor(context: Context, item: PeripheralItem): Intent? {
        val screen: Class<*> = when (item) {
            PeripheralItem.OmronConnect -> OmronConnectActivity::class.java
            else -> return null
        }
        return Intent(context, screen)
    }
}
