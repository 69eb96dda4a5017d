/*
 * Refuses to start until a paired address is stored, then starts a single scan.
 */
package arklaysupport;

import android.view.View;

import jp.welvovan.karte.R;
import jp.welvovan.karte.devices.arklay.ArklayDataReceiveActivity;

/** Starts reading the paired GT-1830's memory. */
public class ArklayStartClickListener implements View.OnClickListener {
    private final ArklayDataReceiveActivity activity;

    public ArklayStartClickListener(ArklayDataReceiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isPaired()) {
            activity.showMessage(R.string.arklay_pair_first);
        } else if (!activity.receiving) {
            activity.receiving = activity.startBle();
        }
    }
}
