package jp.welvovan.karte.devices.elecom

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.calrovia.ble.bean.DeviceUserInfo

/** Lists the monitor's users; the one tapped goes to [onSelected]. */
internal class UserSelectionDialog(
    private val users: List<DeviceUserInfo> = emptyList(),
    private val onSelected: (DeviceUserInfo) -> Unit = {}
) : DialogFragment() {

    var onDismissListener: ((DialogInterface) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored without its users: the recreated activity pairs again and lists them anew, so this copy goes.
        if (savedInstanceState != null) { showsDialog = false; dismissAllowingStateLoss() }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle("ユーザー番号を選択してください")
            .setItems(users.map { it.userName ?: "User ${it.userNumber}" }.toTypedArray()) { _, which -> onSelected(users[which]) }
            .create()

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke(dialog)
    }
}
