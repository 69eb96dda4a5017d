/*
 * A background worker that, for each intent it receives, waits half a second on its worker thread
 * and then broadcasts an intent with action MY_ACTION carrying the string "Weight" under the key
 * "message". It reads nothing from the incoming intent.
 */
package jp.welvovan.karte.services;

import android.content.Intent;

public class IntentService extends android.app.IntentService {

    /*=============================================================================
        Static
     =============================================================================*/
    static final String TAG = IntentService.class.getSimpleName();

    /*=============================================================================
        LifeCycle
     =============================================================================*/
    /**
     * Constructor
     */
    public IntentService() {
        // The superclass uses this name for the worker thread that runs onHandleIntent.
        super(TAG);
    }

    /*=============================================================================
        Implements Control
     =============================================================================*/
    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            // The sleep runs on the worker thread, not the main thread. If it is interrupted, the
            // broadcast below is skipped and only the stack trace is printed.
            Thread.sleep(500);

            // Send a broadcast
            Intent broadcastIntent = new Intent();
            broadcastIntent.putExtra("message", "Weight");
            broadcastIntent.setAction("MY_ACTION");
            this.getBaseContext().sendBroadcast(broadcastIntent);

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
