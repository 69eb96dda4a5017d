/*
 * Forwards onReady and onReceive unchanged to a receiver that is built once, in the constructor.
 * It is built from the activity's encryptCommand (with 8), decryptPayload and parseRecords, with
 * handToHome as its finishing step.
 */
package bluetooth;

import android.content.Intent;

import java.util.HashMap;

import arklaysupport.BaseActivity;
import jp.welvovan.karte.devices.sanwa.SanwaDataReceiveActivity;
import jp.welvovan.karte.presentation.ui.home.HomeActivity;

/** Reads the Sanwa meter's memory eight records a request and hands the readings to Home as "sanwas". */
public class ReceiveCallback implements BaseActivity.Receiver {
    private final BaseActivity.Receiver receiver;

    public ReceiveCallback(SanwaDataReceiveActivity activity) {
        receiver = activity.recordsReceiver(read -> activity.encryptCommand(8, read), activity::decryptPayload,
                activity::parseRecords, () -> handToHome(activity));
    }

    /**
     * Static and package-visible so ReceiveDoneListener can end a read the same way a finished
     * read does. It clears receiving, adds manufacture_code to every record, starts Home in a
     * cleared task with the list under "sanwas", then finishes. With an empty list the loop does
     * nothing and Home still opens.
     */
    static void handToHome(SanwaDataReceiveActivity activity) {
        activity.receiving = false;
        for (HashMap data : activity.records) {
            data.put("manufacture_code", "GT-1830");
        }
        Intent home = new Intent(activity, HomeActivity.class).putExtra("sanwas", activity.records);
        home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(home);
        activity.finish();
    }

    @Override
    public void onReady() {
        receiver.onReady();
    }

    @Override
    public void onReceive(byte[] data) {
        receiver.onReceive(data);
    }
}
