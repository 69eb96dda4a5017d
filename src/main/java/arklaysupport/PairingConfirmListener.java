/*
 * Moves the user from the pairing screen to the reading screen once the meter is paired. A click
 * first hides the soft keyboard using the clicked view's window token, then asks the activity
 * whether a pairing is stored.
 */
package arklaysupport;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.welvovan.karte.R;
import jp.welvovan.karte.devices.arklay.ArklayDataReceiveActivity;
import jp.welvovan.karte.devices.arklay.ArklayPairingActivity;

/** Goes on to reading the GT-1830 once it is paired. */
public class PairingConfirmListener implements View.OnClickListener {
    private final ArklayPairingActivity activity;
    private final InputMethodManager inputMethodManager;

    public PairingConfirmListener(ArklayPairingActivity activity, InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void onClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        // Without a stored pairing, a message asks the user to pair first and the screen stays
        // open.
        if (!activity.isPaired()) {
            activity.showMessage(R.string.arklay_pair_first);
            return;
        }
        activity.startActivity(new Intent(activity, ArklayDataReceiveActivity.class));
        // Finishing right after startActivity takes the pairing screen off the back stack, so Back
        // from the reading screen does not come here.
        activity.finish();
    }
}
