/*
 * Begins pairing from the PIN field. A click hides the keyboard and rejects an empty field with a
 * message. Otherwise it sets pending and starts the animation before pair() receives the message
 * builder and the reading screen's class.
 */
package bluetooth;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.welvovan.karte.R;
import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity;
import jp.welvovan.karte.devices.sanwa.SanwaPairingActivity;

/** Sends the PIN the Sanwa meter shows to pair with it; an empty PIN is not sent. */
public class PairingStartListener implements View.OnClickListener {
    private final SanwaPairingActivity activity;
    private final InputMethodManager manager;

    public PairingStartListener(SanwaPairingActivity activity, InputMethodManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (activity.pinInput.getText().length() == 0) {
            activity.showMessage(R.string.arklay_enter_password);
            return;
        }
        activity.pending = true;
        activity.animation.start();
        // buildPairingMessage is passed as a reference, not called; pair() decides when the
        // message is built.
        activity.pair(activity::buildPairingMessage, SanwaDataReceiveActivity.class);
    }
}
