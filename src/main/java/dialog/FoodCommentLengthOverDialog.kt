/*
 * Builds a platform alert with the message and an OK button; passing null as the button's listener
 * makes it only dismiss the dialog.
 */
package dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import jp.welvovan.karte.R

/** Tells that the food comment is longer than it may be. */
class FoodCommentLengthOverDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireActivity()).setMessage(R.string.food_comment_length_over)
            .setPositiveButton(R.string.word_ok, null).create()
}
