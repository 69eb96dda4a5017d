/*
 * Holds the click handlers of the device screen. One opens the external health app named by
 * OMRON_CONNECT_PACKAGE, one hands a device row to that app by URL, and four answer the confirm
 * dialog shown when a device switch is turned off. Any launch that finds no activity is logged and
 * goes no further.
 */
package ea

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.CompoundButton
import jp.welvovan.karte.devices.omron_connect.OmronConnectActivity

private const val OMRON_CONNECT_PACKAGE = "jp.co.omron.healthcare.omron_connect"

/** Opens OMRON connect, or its store page when it is not installed. */
class ConnectButtonListener(private val activity: OmronConnectActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // getLaunchIntentForPackage returns null when the package has no launchable activity,
        // which selects the store page; if nothing handles that either, the catch below is
        // reached.
        val intent = activity.packageManager.getLaunchIntentForPackage(OMRON_CONNECT_PACKAGE)
            ?: Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$OMRON_CONNECT_PACKAGE"))
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            util.Logger.error(e)
        }
    }
}

/**
 * A device row: a registered device asks OMRON connect for its data (transfer, back through
 * mykarte://transfer); another one starts OMRON connect to register it (startup, then deviceregist).
 */
class DeviceClickListener(private val activity: OmronConnectActivity, private val deviceName: String?) : View.OnClickListener {
    override fun onClick(v: View) {
        // Records the chosen device in the private preferences file tmpOMCDeviceType; apply
        // updates memory at once and writes to disk later.
        activity.getSharedPreferences("tmpOMCDeviceType", 0).edit().putString("deviceType", deviceName).apply()
        val url = if (activity.hasSerialId(deviceName!!)) {
            // The serial id is copied from the preferences file named after the device. When it is
            // missing, null is stored, which SharedPreferences treats as removing the key.
            val serialId = activity.getSharedPreferences(deviceName, 0).getString("serialId", null)
            activity.getSharedPreferences("tmpOMCSerialId", 0).edit().putString("serialId", serialId).apply()
            activity.setURL(4, 0, deviceName)
        } else {
            activity.setURL(0, 0, deviceName)
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            util.Logger.error(e)
        }
    }
}

/** Unlinking a device forgets its registration. */
class UnlinkConfirmListener(
    private val activity: OmronConnectActivity,
    private val listener: OmronConnectActivity.DeviceAdapter.CheckedChangeListener,
    private val buttonView: CompoundButton
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // The listener must carry a device name; a null name throws before the switch is hidden.
        OmronConnectActivity.clearPreferences(activity, listener.mDeviceName!!)
        buttonView.visibility = View.GONE
    }
}

/** Stopping an activity tracker forgets its registration. */
class StopTrackingConfirmListener(
    private val activity: OmronConnectActivity,
    private val listener: OmronConnectActivity.DeviceAdapter.CheckedChangeListener,
    private val buttonView: CompoundButton
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Follows the same steps as unlinking: the registration of the listener's device is
        // cleared, then the switch is hidden.
        OmronConnectActivity.clearPreferences(activity, listener.mDeviceName!!)
        buttonView.visibility = View.GONE
    }
}

/** Keeps the device linked: the switch goes back on. */
class UnlinkCancelListener(private val buttonView: CompoundButton) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        // Changing isChecked runs any change listener set on the switch.
        buttonView.isChecked = true
    }
}

/** Keeps the tracker linked: the switch goes back on. */
class StopTrackingCancelListener(private val buttonView: CompoundButton) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        buttonView.isChecked = true
    }
}
