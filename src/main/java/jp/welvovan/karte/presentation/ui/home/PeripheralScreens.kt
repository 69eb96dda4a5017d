package jp.welvovan.karte.presentation.ui.home

import android.content.Context
import android.content.Intent
import aa.BaseReceiveActivity
import jp.welvovan.karte.devices.aandd.UA651DataReciveActivity
import jp.welvovan.karte.devices.aandd.UA651PairingActivity
import jp.welvovan.karte.devices.aandd.UC352DataReciveActivity
import jp.welvovan.karte.devices.aandd.UC352PairingActivity
import jp.welvovan.karte.devices.aandd.UW302DataReciveActivity
import jp.welvovan.karte.devices.aandd.UW302PairingActivity
import jp.welvovan.karte.devices.elecom.ElecomActivity
import jp.welvovan.karte.devices.elecom.ElecomDevice
import jp.welvovan.karte.devices.omron_connect.OmronConnectActivity
import jp.welvovan.karte.presentation.ui.devices.omron.BlueToothActivity
import jp.welvovan.karte.ui.fragment.PeripheralItem

/** The screen each peripherals row opens (rows whose devices are not in the build open nothing). */
object PeripheralScreens {

    fun intentFor(context: Context, item: PeripheralItem): Intent? {
        val screen: Class<*> = when (item) {
            // A paired A&D model goes straight to receiving.
            PeripheralItem.AndBloodPressureItem ->
                if (BaseReceiveActivity.isPairing(context, "UA651")) UA651DataReciveActivity::class.java else UA651PairingActivity::class.java
            PeripheralItem.AndWeightItem ->
                if (BaseReceiveActivity.isPairing(context, "UC352")) UC352DataReciveActivity::class.java else UC352PairingActivity::class.java
            PeripheralItem.AndWristbandItem ->
                if (BaseReceiveActivity.isPairing(context, "UW302")) UW302DataReciveActivity::class.java else UW302PairingActivity::class.java
            PeripheralItem.OmronBloodPressureItem -> BlueToothActivity::class.java
            PeripheralItem.OmronConnect -> OmronConnectActivity::class.java
            // The Elecom screen hands its readings back as a result.
            PeripheralItem.EcomBloodPressureItem ->
                return Intent(context, ElecomActivity::class.java).putExtra("EXTRA_DEVICE_TYPE", ElecomDevice.AS01)
            else -> return null
        }
        return Intent(context, screen)
    }
}
