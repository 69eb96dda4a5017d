/*
 * Closes the BLE link first, then runs the same hand-over as a completed read, so the records
 * parsed before the click reach Home.
 */
package bluetooth;

import android.view.View;

import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity;

/** Stops reading and hands the readings read so far to Home. */
public class ReceiveDoneListener implements View.OnClickListener {
    private final SanwaDataReceiveActivity activity;

    public ReceiveDoneListener(SanwaDataReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.closeBle();
        ReceiveCallback.handToHome(activity);
    }
}
