/*
 * Builds and shows the user-selection dialog on the UI thread, publishing it through the shared
 * reference that failure handling and dismissal both use.
 */
package jp.welvovan.karte.devices.elecom

import com.calrovia.ble.bean.DeviceUserInfo
import kotlin.jvm.internal.Ref

internal class ShowUserSelectionTask(
    private val userSelectionDialog: Ref.ObjectRef<UserSelectionDialog?>,
    private val userList: List<DeviceUserInfo>,
    private val activity: ElecomActivity,
    private val macAddress: String?
) : Runnable {

    override fun run() {
        val dialog = UserSelectionDialog(userList, UserInfoSelectedHandler(activity, macAddress))
        // Stored before showing so a pairing failure can dismiss it; the dismiss handler clears it
        // again.
        userSelectionDialog.element = dialog
        dialog.onDismissListener = DialogDismissHandler(userSelectionDialog)
        userSelectionDialog.element?.showNow(activity.supportFragmentManager, null)
    }
}
