/*
 * Picks the screen a peripherals row opens and builds the Intent for it. Rows with a pairing step
 * check for a stored pairing, then open the receive screen if one exists and the pairing screen if
 * not. Rows whose screen needs extras build their Intent in place and return at once. The NFC rows
 * go through terumo, which can show a toast and return null or the NFC settings Intent, so a
 * caller must handle a null result.
 */
package jp.welvovan.karte.presentation.ui.home

import android.content.Context
import android.content.Intent
import android.nfc.NfcAdapter
import android.provider.Settings
import android.widget.Toast
import aa.BaseReceiveActivity
import jp.welvovan.karte.devices.aandd.UA651DataReciveActivity
import jp.welvovan.karte.devices.aandd.UA651PairingActivity
import jp.welvovan.karte.devices.aandd.UC352DataReciveActivity
import jp.welvovan.karte.devices.aandd.UC352PairingActivity
import jp.welvovan.karte.devices.aandd.UW302DataReciveActivity
import jp.welvovan.karte.devices.aandd.UW302PairingActivity
import jp.welvovan.karte.devices.arklay.ArklayDataReceiveActivity
import jp.welvovan.karte.devices.arklay.ArklayPairingActivity
import jp.welvovan.karte.devices.elecom.ElecomActivity
import jp.welvovan.karte.devices.elecom.ElecomDevice
import jp.welvovan.karte.devices.gt1840.Gt1840DataReceiveActivity
import jp.welvovan.karte.devices.omron_connect.OmronConnectActivity
import jp.welvovan.karte.devices.renbero.RenberoActivity
import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity
import jp.welvovan.karte.devices.sanwa.SanwaPairingActivity
import jp.welvovan.karte.presentation.ui.devices.gt7510.Gt7510Activity
import jp.welvovan.karte.presentation.ui.devices.omron.BlueToothActivity
import jp.welvovan.karte.ui.fragment.PeripheralItem

/** The screen each peripherals row opens. */
object PeripheralScreens {

    fun intentFor(context: Context, item: PeripheralItem): Intent? {
        // The when is an expression, so it must cover every PeripheralItem. Branches that return
        // skip the Intent built at the end; only the ones that yield a class reach it.
        val screen: Class<*> = when (item) {
            // A paired A&D model goes straight to receiving.
            PeripheralItem.AndBloodPressureItem ->
                if (BaseReceiveActivity.isPairing(context, "UA651")) UA651DataReciveActivity::class.java else UA651PairingActivity::class.java
            PeripheralItem.AndWeightItem ->
                if (BaseReceiveActivity.isPairing(context, "UC352")) UC352DataReciveActivity::class.java else UC352PairingActivity::class.java
            PeripheralItem.AndWristbandItem ->
                if (BaseReceiveActivity.isPairing(context, "UW302")) UW302DataReciveActivity::class.java else UW302PairingActivity::class.java
            // These two rows open one fixed screen, with no extras and no pairing check.
            PeripheralItem.OmronBloodPressureItem -> BlueToothActivity::class.java
            PeripheralItem.OmronConnect -> OmronConnectActivity::class.java
            // The Elecom screen hands its readings back as a result.
            PeripheralItem.EcomBloodPressureItem ->
                return Intent(context, ElecomActivity::class.java).putExtra("EXTRA_DEVICE_TYPE", ElecomDevice.AS01)
            // The Terumo NFC devices share one screen; deviceTypekey 0 blood pressure, 1 glucose, 2 pedometer, 3 scale.
            PeripheralItem.TelmoBloodPressureItem -> return terumo(context, 0)
            PeripheralItem.TelmoBloodGlucoseItem -> return terumo(context, 1)
            PeripheralItem.TelmoActivityItem -> return terumo(context, 2)
            PeripheralItem.TelmoBodyCompositionItem -> return terumo(context, 3)
            // A paired GT-1830 or Sanwa Neo α goes straight to receiving.
            PeripheralItem.ArkrayGlucoseBlackItem ->
                if (paired(context, "ArklayData")) ArklayDataReceiveActivity::class.java else ArklayPairingActivity::class.java
            // paired only tests that the key slaveBD exists in that preferences file; its value is
            // never read there.
            PeripheralItem.SanwaGlucoseNeoItem ->
                if (paired(context, "SanwaData")) SanwaDataReceiveActivity::class.java else SanwaPairingActivity::class.java
            // The GT-1840 (NFC) and GT-7510 screens read either maker's meter.
            PeripheralItem.ArkrayGlucosePlusCareItem -> return Intent(context, Gt1840DataReceiveActivity::class.java).putExtra("meter_model", 0)
            // Same activity as the row above; only the meter_model extra, 0 or 1, differs.
            PeripheralItem.SanwaGlucoseAiItem -> return Intent(context, Gt1840DataReceiveActivity::class.java).putExtra("meter_model", 1)
            // Gt7510Activity takes its model as a string under its own EXTRA_DEVICE_MODEL key:
            // 7510B here, 7510A on the next row.
            PeripheralItem.ArkrayGlucosePlaimItem -> return Intent(context, Gt7510Activity::class.java).putExtra(Gt7510Activity.EXTRA_DEVICE_MODEL, "7510B")
            PeripheralItem.SanwaGlucoseAcuaItem -> return Intent(context, Gt7510Activity::class.java).putExtra(Gt7510Activity.EXTRA_DEVICE_MODEL, "7510A")
        }
        // Reached only by branches that yield a class, so this Intent carries no extras.
        return Intent(context, screen)
    }

    /**
     * Only an NFC adapter that exists and is enabled opens RenberoActivity; otherwise a toast says why,
     * and an adapter that is off opens the NFC settings.
     */
    private fun terumo(context: Context, deviceType: Int): Intent? {
        // getDefaultAdapter returns null on a device without NFC hardware, which the null branch
        // below tests.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(context)
        // Three outcomes in this order: the adapter is present and on, the adapter is missing, or
        // the adapter is present but off.
        return if (nfcAdapter != null && nfcAdapter.isEnabled) {
            // deviceType is the 0 to 3 code chosen in intentFor, passed under deviceTypekey.
            Intent(context, RenberoActivity::class.java).putExtra("deviceTypekey", deviceType)
        } else if (nfcAdapter == null) {
            Toast.makeText(context, "NFCが搭載されていません。", Toast.LENGTH_LONG).show()
            // Null means there is no screen to open, so the toast is the whole response.
            null
        } else {
            Toast.makeText(context, "NFCをONにしてください", Toast.LENGTH_SHORT).show()
            // Opens the system NFC settings instead of RenberoActivity. The device screen opens
            // only on a later tap, once NFC is on.
            Intent(Settings.ACTION_NFC_SETTINGS)
        }
    }

    /** Whether the Arkray or Sanwa meter whose addresses [prefs] keeps is paired. */
    private fun paired(context: Context, prefs: String) = context.getSharedPreferences(prefs, Context.MODE_PRIVATE).contains("slaveBD")
}
