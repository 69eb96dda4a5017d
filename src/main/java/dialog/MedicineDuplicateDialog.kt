/*
 * Builds an AppCompat alert from the fragment's context with one OK button whose null listener
 * just closes the dialog, so the caller gets no result back.
 */
package dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.R

/** Tells that the medicine is already in the prescription. */
class MedicineDuplicateDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.dialog_medicine_duplicate_message)
            .setPositiveButton(R.string.common_button_label_ok, null)
            .create()
}
