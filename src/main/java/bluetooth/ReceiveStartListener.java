/*
 * Start button of the reading screen. It shows the pair-first message when unpaired and ignores
 * clicks while a read runs. Otherwise it stores startBle()'s result as receiving, so a start that
 * returns false leaves the button ready for another try.
 */
package bluetooth;

import android.view.View;

import jp.welvovan.karte.R;
import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity;

/** Starts reading the paired Sanwa meter's memory. */
public class ReceiveStartListener implements View.OnClickListener {
    private final SanwaDataReceiveActivity activity;

    public ReceiveStartListener(SanwaDataReceiveActivity activity) {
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
