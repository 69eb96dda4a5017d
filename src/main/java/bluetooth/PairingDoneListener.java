/*
 * A click hides the keyboard and checks isPaired() on the activity. When it is paired, it opens
 * the reading screen and finishes the pairing screen, so Back does not return to it. Without a
 * pairing it shows the pair-first message and leaves the user where they are.
 */
package bluetooth;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import jp.welvovan.karte.R;
import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity;
import jp.welvovan.karte.devices.sanwa.SanwaPairingActivity;

/** Goes on to reading the Sanwa meter once it is paired. */
public class PairingDoneListener implements View.OnClickListener {
    private final SanwaPairingActivity activity;
    private final InputMethodManager manager;

    public PairingDoneListener(SanwaPairingActivity activity, InputMethodManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    @Override
    public void onClick(View v) {
        manager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        if (!activity.isPaired()) {
            activity.showMessage(R.string.arklay_pair_first);
            return;
        }
        activity.startActivity(new Intent(activity, SanwaDataReceiveActivity.class));
        activity.finish();
    }
}
