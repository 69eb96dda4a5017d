/*
 * Builds an alert dialog from public fields set before it is shown and reports button taps to an
 * optional listener. Each button dismisses the dialog before calling its listener method. onStart
 * then enables or disables the neutral and negative buttons.
 */
package jp.welvovan.karte.ui.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import jp.welvovan.karte.R;

public class AlertDialogFragment extends DialogFragment {

    public AlertDialogFragmentListener listener;
    public String title;
    public String message;
    public String positiveText;
    public String negativeText;
    /**
     * Applied through setCancelable only when the dialog is created, so it must be set before the
     * dialog is shown.
     */
    public boolean cancelable = true;

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(negativeText, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (listener != null) {
                listener.onNegative();
            }
        });
        builder.setNeutralButton(null, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (listener != null) {
                listener.onNeutral();
            }
        });
        // A null positiveText falls back to the app's OK string, so the positive button always has
        // a label.
        builder.setPositiveButton(positiveText != null ? positiveText : getString(R.string.text_ok), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            if (listener != null) {
                listener.onPositive();
            }
        });
        setCancelable(cancelable);
        return builder.create();
    }

    @Override
    public final void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            // The neutral button has no label and its check runs on null, so it is always
            // disabled. The negative button is enabled only when negativeText is non-empty.
            Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
            button.setEnabled(!TextUtils.isEmpty(null));
            button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            button.setEnabled(!TextUtils.isEmpty(negativeText));
        }
    }

    public interface AlertDialogFragmentListener{
        void onPositive();
        void onNegative();
        void onNeutral();

    }
}
