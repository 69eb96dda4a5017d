/*
 * Starts pairing with the PIN the user typed. A click hides the keyboard, then stops with a
 * message if the field is empty. Otherwise it sets the activity's running flag and starts its
 * animation before calling pair() with the packet builder and the screen to open after pairing.
 */
package arklaysupport;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.welvovan.karte.R;
import jp.welvovan.karte.devices.arklay.ArklayDataReceiveActivity;
import jp.welvovan.karte.devices.arklay.ArklayPairingActivity;

/** Sends the PIN the GT-1830 shows to pair with it; an empty PIN is not sent. */
public class PairingSendListener implements View.OnClickListener {
    private final ArklayPairingActivity activity;
    private final InputMethodManager inputMethodManager;

    public PairingSendListener(ArklayPairingActivity activity, InputMethodManager inputMethodManager) {
        this.activity = activity;
        this.inputMethodManager = inputMethodManager;
    }

    @Override
    public void onClick(View v) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (activity.passwordField.getText().length() == 0) {
            activity.showMessage(R.string.arklay_enter_password);
            return;
        }
        activity.running = true;
        activity.animation.start();
        // activity::buildPairingPacket is a method reference, so no packet is built here; pair()
        // decides when to call it.
        activity.pair(activity::buildPairingPacket, ArklayDataReceiveActivity.class);
    }
}
