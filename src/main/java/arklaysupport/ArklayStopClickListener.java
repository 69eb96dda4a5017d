/*
 * Clears receiving, then closes any scan and connection through closeBle before the screen
 * finishes.
 */
package arklaysupport;

import android.view.View;

import jp.welvovan.karte.devices.arklay.ArklayDataReceiveActivity;

/** Stops reading and closes the screen. */
public class ArklayStopClickListener implements View.OnClickListener {
    private final ArklayDataReceiveActivity activity;

    public ArklayStopClickListener(ArklayDataReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.receiving = false;
        activity.closeBle();
        activity.finish();
    }
}
