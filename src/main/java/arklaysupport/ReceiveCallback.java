/*
 * Builds the activity's record receiver once, in the constructor, and forwards onReady and
 * onReceive to it unchanged. The receiver gets buildEncryptedCommand with 8 and the lambda's
 * argument, plus decryptPacket, parseVitalData and a finishing step. That step clears receiving,
 * adds manufacture_code to each entry of vitalDatas, and opens Home with the list under "arklays".
 */
package arklaysupport;

import android.content.Intent;

import java.util.HashMap;

import jp.welvovan.karte.devices.arklay.ArklayDataReceiveActivity;
import jp.welvovan.karte.presentation.ui.home.HomeActivity;

/** Reads the GT-1830's memory eight records a request and hands the readings to Home as "arklays". */
public class ReceiveCallback implements BaseActivity.Receiver {
    private final BaseActivity.Receiver receiver;

    public ReceiveCallback(ArklayDataReceiveActivity activity) {
        receiver = activity.recordsReceiver(read -> activity.buildEncryptedCommand(8, read), activity::decryptPacket,
                activity::parseVitalData, () -> {
                    activity.receiving = false;
                    for (HashMap data : activity.vitalDatas) {
                        data.put("manufacture_code", "GT-1830");
                    }
                    Intent home = new Intent(activity, HomeActivity.class).putExtra("arklays", activity.vitalDatas);
                    // NEW_TASK with CLEAR_TASK ends the current task, so Home starts as its only
                    // screen and Back cannot return to the meter screens.
                    home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(home);
                    activity.finish();
                });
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
