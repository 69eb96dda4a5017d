/*
 * Cancel button of the reading screen. It clears receiving, closes the BLE link and finishes, so,
 * unlike Done, no records are passed on.
 */
package bluetooth;

import android.view.View;

import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity;

/** Stops reading and closes the screen. */
public class ReceiveCancelListener implements View.OnClickListener {
    private final SanwaDataReceiveActivity activity;

    public ReceiveCancelListener(SanwaDataReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.receiving = false;
        activity.closeBle();
        activity.finish();
    }
}
